/*
 * Runs a share by delegating to the given handler; a null handler throws NullPointerException.
 */
package com.quavatro.ingkee.v1.core.logic.share;

import com.quavatro.ingkee.ui.webkit.InKeWebActivity;

public class ShareDispatcher {

    public void share(ShareHandler handler, InKeWebActivity webView, ShareInfo info,
            ShareCallback callback) {
        handler.share(webView, info, callback);
    }
}

/*
 * One share target: implementations send a ShareInfo from the web activity.
 */
package com.quavatro.ingkee.v1.core.logic.share;

import com.quavatro.ingkee.ui.webkit.InKeWebActivity;

public interface ShareHandler {

	void share(InKeWebActivity webView, ShareInfo info, ShareCallback callback);
}

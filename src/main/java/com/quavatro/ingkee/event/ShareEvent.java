package com.quavatro.ingkee.event;

import com.quavatro.ingkee.v1.core.logic.share.ShareInfo;

/**
 * Share data a web page handed to the app.
 */
public class ShareEvent {

    private final ShareInfo shareInfo;

    public ShareEvent(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }
}

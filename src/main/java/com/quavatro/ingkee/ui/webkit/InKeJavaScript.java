/*
 * Exposes getShareData to page JavaScript in a WebView: it logs the three share values, keeps them
 * in fields and posts them as a ShareEvent on the default EventBus for subscribers to handle.
 */
package com.quavatro.ingkee.ui.webkit;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quavatro.ingkee.event.ShareEvent;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.core.logic.share.ShareInfo;

import de.greenrobot.event.EventBus;

public class InKeJavaScript {
    private static final String TAG = InKeJavaScript.class.getSimpleName();

    private Context context;

    private WebView webView;

    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;

    public InKeJavaScript(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void getShareData(String shareTitle, String shareContent, String shareImageUrl) {
        InKeLog.logInfo(TAG, shareTitle + " " + shareContent + " " + shareImageUrl);

        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareImageUrl = shareImageUrl;

        ShareInfo shareInfo = new ShareInfo(this.shareTitle, this.shareContent, "", this.shareImageUrl);
        // JavaScript interface methods run on a WebView background thread, not the UI thread, so
        // the event is posted from that thread.
        EventBus.getDefault().post(new ShareEvent(shareInfo));
    }

    public void goBackToBeforePage() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }
}

/*
 * Drives page loading in the share WebView and reports load start, finish, errors, the current URL
 * and the page title to a WebShareCallback. After each page finishes, it runs a script that hands
 * the page's share data to a JavaScript interface. Links that LinkRouter recognises as app URLs
 * are routed to in-app navigation instead of being loaded. Construction also creates a
 * PreLiveView, calls its onShow, and passes it to a HallPresenter tagged "web".
 */
package com.quavatro.ingkee.ui.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavatro.ingkee.presenter.hall.HallPresenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.ui.room.live.PreLiveView;

public class ShareWebViewClient extends WebViewClient {

    private static final String TAG = ShareWebViewClient.class.getSimpleName();

    private Context context;

    private WebShareCallback callback;
    private PreLiveView liveView;
    private HallPresenter hallPresenter;

    public ShareWebViewClient(Context context, WebShareCallback callback) {
        this.context = context;
        this.callback = callback;
        init();
    }

    private void init(){
        liveView = new PreLiveView(context);
        liveView.onShow();
        hallPresenter = new HallPresenter(context, liveView, "web");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        InKeLog.logDebug(TAG, "onPageFinished>>url" + url + "\n view.canGoBack()=" + view.canGoBack() + " view.canGoBackOrForward(1)=" + view.canGoBackOrForward(1));
        super.onPageFinished(view, url);
        // Reads the innerText of the elements with ids ik_share_title, ik_share_img and
        // ik_share_url and passes them to getShareData on the object exposed as InKeJs. If any
        // element is missing, getElementById returns null and the script throws inside the page.
        view.loadUrl("javascript:window.InKeJs.getShareData(document.getElementById('ik_share_title').innerText, document.getElementById('ik_share_img').innerText, document.getElementById('ik_share_url').innerText);");

        // The URL is reported again here because the finished URL can differ from the one passed
        // to onPageStarted.
        if(callback != null){
            callback.onHideLoading();
            callback.onLoadShareUrl(url);
            callback.onShowCloseBtn();
            callback.onReceivedTitle(view.getTitle());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        InKeLog.logDebug(TAG, "onPageStarted:url:" + url);

        if(callback != null){
            callback.onStartLoading();
            callback.onLoadShareUrl(url);
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        InKeLog.logDebug(TAG, "onReceivedError>>failingUrl:" + failingUrl);

        super.onReceivedError(view, errorCode, description, failingUrl);
        // Hides the loading indicator so it does not stay up after a failed load.
        if(callback != null){
            callback.onHideLoading();
        }
    }

    /**
     * Returning true stops the WebView from loading the URL. Empty URLs, URLs without a scheme
     * such as "page.html", and URLs LinkRouter treats as web URLs load normally. An app URL goes
     * to LinkRouter.navigateToPage and is consumed, and anything else also falls through to the
     * default.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        InKeLog.logInfo(TAG , "shouldOverrideUrlLoading:url:" + url);
        if(TextUtils.isEmpty(url)){
            return super.shouldOverrideUrlLoading(view, url);
        }
        String scheme = Uri.parse(url).getScheme();

        InKeLog.logInfo(TAG , "shouldOverrideUrlLoading:scheme:" + scheme);
        if(TextUtils.isEmpty(scheme)){
            return super.shouldOverrideUrlLoading(view, url);
        }

        if(LinkRouter.isWebUrl(url)){
            return super.shouldOverrideUrlLoading(view, url);
        }else {
            if(LinkRouter.isInKeUrl(url)){
                LinkRouter.navigateToPage(context, url, 5);
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}

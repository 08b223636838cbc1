/*
 * Wraps an X5 WebChromeClient held by the helper and forwards every callback to it, returning its
 * answers, so the page keeps its normal chrome behaviour. Two methods add work: progress updates
 * schedule the helper as a delayed runnable once loading reaches 60 percent, and a database quota
 * request is granted at the estimated size after the wrapped client has handled it.
 */
package com.growingio.android.sdk.collection;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient.FileChooserParams;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

class VdsChromeClient extends WebChromeClient {
    /**
     * Supplies the wrapped client as helper.webChromeClient and is itself the runnable scheduled
     * on progress; every method casts that client to the X5 WebChromeClient, so it must be set to
     * that type before callbacks arrive.
     */
    final VdsJsHelper helper;

    VdsChromeClient(VdsJsHelper helper) {
        this.helper = helper;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Returns the wrapped client's value unchanged; each other returning method below follows
        // the same pass-through.
        return ((WebChromeClient) helper.webChromeClient).getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return ((WebChromeClient) helper.webChromeClient).getVideoLoadingProgressView();
    }

    /**
     * Nothing here calls valueCallback; only the wrapped client receives it.
     */
    @Override
    public void getVisitedHistory(ValueCallback valueCallback) {
        ((WebChromeClient) helper.webChromeClient).getVisitedHistory(valueCallback);
    }

    @Override
    public void onCloseWindow(WebView webView) {
        ((WebChromeClient) helper.webChromeClient).onCloseWindow(webView);
    }

    /**
     * Console messages are not read here, so whether one counts as handled is left to the wrapped
     * client.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return ((WebChromeClient) helper.webChromeClient).onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
        // Arguments go through unchanged and in the same order, so the wrapped client alone
        // decides whether a window is created.
        return ((WebChromeClient) helper.webChromeClient).onCreateWindow(webView, b, b1, message);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                        long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        ((WebChromeClient) helper.webChromeClient).onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);

        // Runs after the wrapped client, so the quota is set to estimatedSize even if the wrapped
        // client already updated it.
        quotaUpdater.updateQuota(estimatedSize);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        ((WebChromeClient) helper.webChromeClient).onGeolocationPermissionsHidePrompt();
    }

    /**
     * The permission callback is passed on untouched; this wrapper never grants or denies location
     * access itself.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
        ((WebChromeClient) helper.webChromeClient).onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
    }

    @Override
    public void onHideCustomView() {
        ((WebChromeClient) helper.webChromeClient).onHideCustomView();
    }

    /**
     * This wrapper shows no dialog; the wrapped client's return value decides whether the alert
     * counts as handled, as in the other JS dialog methods.
     */
    @Override
    public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
        return ((WebChromeClient) helper.webChromeClient).onJsAlert(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
        return ((WebChromeClient) helper.webChromeClient).onJsBeforeUnload(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
        return ((WebChromeClient) helper.webChromeClient).onJsConfirm(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        return ((WebChromeClient) helper.webChromeClient).onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }

    @Override
    public boolean onJsTimeout() {
        return ((WebChromeClient) helper.webChromeClient).onJsTimeout();
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Cancelling first leaves at most one pending run, so the helper runs 1000 ms after the
        // last qualifying update. Example: 60 at t=0 and 100 at t=300 run it at t=1300; a later
        // update below 60 cancels it without rescheduling.
        webView.removeCallbacks(helper);

        // A null URL skips scheduling even at full progress.
        if (newProgress >= 60 && webView.getUrl() != null) {
            webView.postDelayed(helper, 1000);
        }

        ((WebChromeClient) helper.webChromeClient).onProgressChanged(webView, newProgress);
    }

    /**
     * Unlike onExceededDatabaseQuota, no quota is updated here; the wrapped client alone responds.
     */
    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        ((WebChromeClient) helper.webChromeClient).onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        ((WebChromeClient) helper.webChromeClient).onReceivedIcon(webView, bitmap);
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        ((WebChromeClient) helper.webChromeClient).onReceivedTitle(webView, s);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String s, boolean b) {
        ((WebChromeClient) helper.webChromeClient).onReceivedTouchIconUrl(webView, s, b);
    }

    @Override
    public void onRequestFocus(WebView webView) {
        ((WebChromeClient) helper.webChromeClient).onRequestFocus(webView);
    }

    /**
     * Both custom view overloads forward to the matching overload, so showing and hiding custom
     * views stays with the wrapped client.
     */
    @Override
    public void onShowCustomView(View view, int i, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        ((WebChromeClient) helper.webChromeClient).onShowCustomView(view, i, customViewCallback);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        ((WebChromeClient) helper.webChromeClient).onShowCustomView(view, customViewCallback);
    }

    /**
     * FileChooserParams is the platform android.webkit type imported above, not an X5 type, and is
     * forwarded unchanged.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        return ((WebChromeClient) helper.webChromeClient).onShowFileChooser(webView, valueCallback, fileChooserParams);
    }

    @Override
    public void openFileChooser(ValueCallback valueCallback, String s, String s1) {
        ((WebChromeClient) helper.webChromeClient).openFileChooser(valueCallback, s, s1);
    }
}

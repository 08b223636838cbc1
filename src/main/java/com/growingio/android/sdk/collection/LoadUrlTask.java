/*
 * Runnable that makes a node's WebView load the injector's injection URL; it is posted to the UI
 * thread because WebView methods must run there.
 */
package com.growingio.android.sdk.collection;

import android.webkit.WebView;

import com.growingio.android.sdk.model.ActionNode;

class LoadUrlTask implements Runnable {
    final ActionNode node;
    final WebViewTraverseCallback callback;

    LoadUrlTask(WebViewTraverseCallback callback,ActionNode node) {
        this.callback=callback;
        this.node = node;
    }

    @Override
    public void run() {
        ((WebView) node.view).loadUrl(callback.webViewInjector.injectUrl);
    }
}

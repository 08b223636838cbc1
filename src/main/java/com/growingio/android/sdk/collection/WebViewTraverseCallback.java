/*
 * Traversal listener that, for each platform WebView node the injector accepts, posts a task to
 * the UI thread that loads the injection URL into it. X5 web views only pass through the
 * shouldInjectX5 check, and nothing is posted for them here.
 */
package com.growingio.android.sdk.collection;

import android.webkit.WebView;

import com.growingio.android.sdk.util.ThreadUtils;
import com.growingio.android.sdk.util.ViewUtils;
import com.growingio.android.sdk.model.ActionListener;
import com.growingio.android.sdk.model.ActionNode;

class WebViewTraverseCallback extends ActionListener {
    final WebViewInjector webViewInjector;

    WebViewTraverseCallback(WebViewInjector webViewInjector){
        this.webViewInjector=webViewInjector;
    }


    @Override
    public void onTraverse(ActionNode currentNode) {
        if (currentNode.view instanceof WebView && WebViewInjector.shouldInject((WebView) currentNode.view)) {
            ThreadUtils.runOnUiThread(new LoadUrlTask(this,currentNode));
        } else if (ViewUtils.isX5WebView(currentNode.view)) {
            if(WebViewInjector.shouldInjectX5(currentNode.view)){
                return;
            }
        }

    }

}

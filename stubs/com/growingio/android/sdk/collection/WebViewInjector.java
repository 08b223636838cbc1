// Stand-in for the GrowingIO web view injector (not served): a page is injected once per URL, and the
// node of each web view is kept for the hybrid events.
package com.growingio.android.sdk.collection;

import android.view.View;
import android.webkit.WebView;

import com.growingio.android.sdk.model.ActionNode;

import java.util.Map;
import java.util.WeakHashMap;

class WebViewInjector {
    private static final Map<View, ActionNode> NODES = new WeakHashMap<View, ActionNode>();
    private static final Map<View, String> INJECTED = new WeakHashMap<View, String>();
    final String injectUrl;

    // The script is loaded from the local copy that VdsJsDownloadTask keeps.
    WebViewInjector(String scriptPath) {
        injectUrl = "javascript:(function(){var s=document.createElement('script');s.src='file://" + scriptPath
                + "';document.body.appendChild(s);})()";
    }

    static synchronized void updateViewNode(View view, ActionNode node, boolean fresh) {
        NODES.put(view, node);
        if (fresh) {
            INJECTED.remove(view);
        }
    }

    static synchronized boolean shouldInject(WebView webView) {
        String url = webView.getUrl();
        if (url == null || url.equals(INJECTED.get(webView))) {
            return false;
        }
        INJECTED.put(webView, url);
        return true;
    }

    static boolean shouldInjectX5(View view) {
        return view instanceof WebView && shouldInject((WebView) view);
    }
}

// Stand-in for the GrowingIO hybrid helper (not served): wraps the page's chrome client, injects the
// script once the page has loaded, and reads the snapshots the page's script sends back.
package com.growingio.android.sdk.collection;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.growingio.android.sdk.model.ActionNode;
import com.growingio.android.sdk.util.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class VdsJsHelper implements Runnable {
    final WebView webView;
    final Object webChromeClient;
    final WebViewInjector injector;

    VdsJsHelper(WebView webView, Object webChromeClient, String scriptPath) {
        this.webView = webView;
        this.webChromeClient = webChromeClient;
        this.injector = new WebViewInjector(scriptPath);
        webView.addJavascriptInterface(new VdsBridge(this), "_vds_bridge");
    }

    @Override
    public void run() {
        if (WebViewInjector.shouldInject(webView)) {
            webView.loadUrl(injector.injectUrl);
        }
    }

    // A snapshot: {"t":"snap","d":domain,"p":path,"e":[{"x":xpath,"v":content,"idx":index},...]}
    List<ActionNode> parseTree(JSONObject json) {
        List<ActionNode> nodes = new ArrayList<ActionNode>();
        JSONArray elements = json.optJSONArray("e");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            if (element == null) {
                continue;
            }
            ActionNode node = new ActionNode();
            node.view = webView;
            node.path = element.optString("x");
            node.name = element.optString("v", null);
            node.hasIndex = element.has("idx");
            node.index = element.optInt("idx", -1);
            node.pageInfo.domain = json.optString("d");
            node.pageInfo.path = json.optString("p");
            nodes.add(node);
        }
        return nodes;
    }

    static class VdsBridge {
        final VdsJsHelper helper;

        VdsBridge(VdsJsHelper helper) {
            this.helper = helper;
        }

        @JavascriptInterface
        public void saveEvent(String json) {
            ThreadUtils.runOnUiThread(new SnapshotJsonTask(this, json));
        }
    }
}

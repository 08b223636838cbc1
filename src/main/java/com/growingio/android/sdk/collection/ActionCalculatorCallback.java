/*
 * Receives each node visited during a traversal and, the first time a node's hash code is seen,
 * builds an action record through the shared calculator, caches it and appends it to the
 * calculator's new-action list. Platform and X5 web view nodes are then passed to the injector on
 * every visit, with a flag saying whether their record was just created.
 */
package com.growingio.android.sdk.collection;

import android.util.Log;
import android.webkit.WebView;

import com.growingio.android.sdk.util.ViewUtils;
import com.growingio.android.sdk.model.ActionBean;
import com.growingio.android.sdk.model.ActionListener;
import com.growingio.android.sdk.model.ActionNode;

class ActionCalculatorCallback extends ActionListener {
    final NodeCache calculator;

    ActionCalculatorCallback(NodeCache calculator) {
        this.calculator = calculator;
    }

    @Override
    public void onTraverse(ActionNode currentNode) {
        boolean fresh = false;

        // The cache is keyed by hashCode, so a node whose hash matches an earlier one reuses that
        // record and is not reported as fresh.
        if (calculator.actionCache.get(currentNode.hashCode()) == null) {
            ActionBean actionBean = calculator.createAction(currentNode);
            calculator.actionCache.put(currentNode.hashCode(), actionBean);
            calculator.newActions.add(actionBean);
            fresh = true;
        }
        if (currentNode.view instanceof WebView || ViewUtils.isX5WebView(currentNode.view)) {
            if(GConfig.DEBUG){
                Log.d("GIO.ActionCalculator", "traverseCallBack: update view node for "+currentNode.view);
            }
            WebViewInjector.updateViewNode(currentNode.view, currentNode, fresh);
        }

    }
}

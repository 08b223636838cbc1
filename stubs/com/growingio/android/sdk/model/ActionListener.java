// Stand-in for the GrowingIO traversal callback (not served): ViewTraverser hands each node to
// onTraverse, which by default passes it on to handleAction.
package com.growingio.android.sdk.model;

public abstract class ActionListener {
    public void onTraverse(ActionNode node) {
        handleAction(node);
    }

    public void handleAction(ActionNode node) {
    }
}

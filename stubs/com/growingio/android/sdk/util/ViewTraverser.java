// Stand-in for the GrowingIO view walker (not served): visits every shown view depth first as an
// ActionNode whose path names the view classes from the window root, with its index among its siblings.
package com.growingio.android.sdk.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.model.ActionListener;
import com.growingio.android.sdk.model.ActionNode;

public class ViewTraverser {
    public static void traverse(View[] roots, ActionListener listener) {
        for (View root : roots) {
            traverse(root, "", 0, listener);
        }
    }

    private static void traverse(View view, String parentPath, int index, ActionListener listener) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        ActionNode node = new ActionNode();
        node.view = view;
        node.path = parentPath + "/" + view.getClass().getSimpleName();
        node.index = index;
        node.hasIndex = true;
        if (view instanceof TextView) {
            node.name = String.valueOf(((TextView) view).getText());
        }
        listener.onTraverse(node);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                traverse(group.getChildAt(i), node.path, i, listener);
            }
        }
    }
}

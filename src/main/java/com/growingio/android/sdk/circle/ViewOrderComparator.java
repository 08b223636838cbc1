/*
 * Orders ActionNodes for ElementPicker only by whether each node's view is an AdapterView.
 */
package com.growingio.android.sdk.circle;

import android.widget.AdapterView;

import com.growingio.android.sdk.model.ActionNode;

import java.util.Comparator;

class ViewOrderComparator implements Comparator {
    final ElementPicker owner;

    ViewOrderComparator(ElementPicker picker) {
        this.owner = picker;
    }

    // Elements inside an AdapterView sort after the others
    public int compareElements(ActionNode node1, ActionNode node2) {
        int rank1 = node1.view instanceof AdapterView ? -1 : 1;
        int rank2 = node2.view instanceof AdapterView ? -1 : 1;
        // For an AdapterView against any other view this gives 1 - (-1) = 2. Two views of the same
        // kind give 0, so their order is left to the sort.
        return rank2 - rank1;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareElements((ActionNode) first, (ActionNode) second);
    }

}

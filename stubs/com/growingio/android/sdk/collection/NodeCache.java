// Stand-in for the GrowingIO action calculator (not served): one ActionBean per node hash, new ones listed.
package com.growingio.android.sdk.collection;

import android.util.SparseArray;

import com.growingio.android.sdk.model.ActionBean;
import com.growingio.android.sdk.model.ActionNode;

import java.util.ArrayList;
import java.util.List;

class NodeCache {
    final SparseArray<ActionBean> actionCache = new SparseArray<ActionBean>();
    final List<ActionBean> newActions = new ArrayList<ActionBean>();

    ActionBean createAction(ActionNode node) {
        return new ActionBean(node);
    }
}

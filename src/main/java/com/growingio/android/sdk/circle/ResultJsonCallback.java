/*
 * Turns each reported node into JSON, lets the owning SnapshotCollector add node details to it,
 * and appends the result to its results array.
 */
package com.growingio.android.sdk.circle;

import com.growingio.android.sdk.model.ActionListener;
import com.growingio.android.sdk.model.ActionNode;

import org.json.JSONObject;

class ResultJsonCallback extends ActionListener {
    final SnapshotCollector owner;

    ResultJsonCallback(SnapshotCollector owner) {
        this.owner = owner;
    }

    @Override
    public void handleAction(ActionNode node) {
        JSONObject json = node.toJson();
        // addNodeInfo is called before the null check, so it can receive a null JSON object.
        this.owner.addNodeInfo(json, node);
        if (json != null) {
            this.owner.results.put(json);
        }
    }

}

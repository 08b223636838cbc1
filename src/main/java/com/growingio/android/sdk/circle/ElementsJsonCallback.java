/*
 * Collects the JSON form of each node a traversal reports into the owning SnapshotCollector's
 * elements array.
 */
package com.growingio.android.sdk.circle;

import com.growingio.android.sdk.model.ActionListener;
import com.growingio.android.sdk.model.ActionNode;

import org.json.JSONObject;

class ElementsJsonCallback extends ActionListener {
    final SnapshotCollector owner;

    ElementsJsonCallback(SnapshotCollector owner) {
        this.owner = owner;
    }

    @Override
    public void handleAction(ActionNode node) {
        JSONObject nodeJson = node.toJson();
        // Nodes whose toJson returns null add nothing, so the array only holds real objects.
        if (nodeJson != null) {
            this.owner.elements.put(nodeJson);
        }
    }

}

/*
 * Parses a JSON message from the web page bridge and, when its "t" field is "snap", turns it into
 * action nodes and passes them to the circle manager with the first node's page domain and path.
 * Malformed JSON or a missing "t" field ends in a printed JSONException.
 */
package com.growingio.android.sdk.collection;

import java.util.List;

import com.growingio.android.sdk.circle.CircleManager;
import com.growingio.android.sdk.model.ActionNode;

import org.json.JSONException;
import org.json.JSONObject;

class SnapshotJsonTask implements Runnable {

    final VdsJsHelper.VdsBridge bridge;
    final String json;

    SnapshotJsonTask(VdsJsHelper.VdsBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("t").equals("snap")) {
                List<ActionNode> nodes = bridge.helper.parseTree(jsonObject);

                // An empty node list is dropped, since a domain and path can only be read from a
                // first node.
                if (nodes.size() > 0) {
                    ActionNode node = nodes.get(0);

                    CircleManager.getInstance().onHybridSnapshot(nodes, node.pageInfo.domain, node.pageInfo.path);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

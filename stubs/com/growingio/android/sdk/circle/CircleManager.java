// Stand-in for the GrowingIO circle mode (not served): in-app tagging, which only its own URL scheme
// turns on, so here it stays off; snapshots that reach it are kept as the last seen page.
package com.growingio.android.sdk.circle;

import android.app.Activity;

import com.growingio.android.sdk.collection.CoreManager;
import com.growingio.android.sdk.model.ActionNode;
import com.growingio.android.sdk.model.CircleSnapshot;

import java.util.List;

public class CircleManager {
    private static final CircleManager INSTANCE = new CircleManager();
    private boolean enabled;
    private CircleSnapshot lastSnapshot;

    public static CircleManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Activity getCurrentActivity() {
        return CoreManager.getInstance().getCurrentActivity();
    }

    // The manager is its own controller.
    public CircleManager getCircleController() {
        return this;
    }

    public void stopCircle() {
        enabled = false;
    }

    public void release() {
        lastSnapshot = null;
    }

    public void onSnapshot(CircleSnapshot snapshot) {
        if (enabled) {
            lastSnapshot = snapshot;
        }
    }

    public void onHybridSnapshot(List<ActionNode> nodes, String domain, String path) {
        CircleSnapshot snapshot = new CircleSnapshot();
        snapshot.domain = domain;
        snapshot.path = path;
        for (ActionNode node : nodes) {
            if (node.toJson() != null) {
                snapshot.elements.put(node.toJson());
            }
        }
        onSnapshot(snapshot);
    }
}

/*
 * Wraps a snapshot so that handing it to the circle manager can be queued and run later on
 * whatever thread executes the task.
 */
package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.circle.CircleManager;
import com.growingio.android.sdk.model.CircleSnapshot;

class CircleSnapshotTask implements Runnable {
    final VdsJsHelper.VdsBridge bridge;
    final CircleManager circle;
    final CircleSnapshot snapshot;


    CircleSnapshotTask(VdsJsHelper.VdsBridge bridge, CircleManager circle, CircleSnapshot snapshot){
        this.bridge=bridge;
        this.circle=circle;
        this.snapshot=snapshot;
    }

    @Override
    public void run() {
        circle.onSnapshot(snapshot);
    }
}

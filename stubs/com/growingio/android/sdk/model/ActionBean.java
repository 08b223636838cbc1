// Stand-in for the GrowingIO action record (not served): what was seen of one node, and when.
package com.growingio.android.sdk.model;

public class ActionBean {
    public final String path;
    public final String name;
    public final int index;
    public final long time;

    public ActionBean(ActionNode node) {
        path = node.path;
        name = node.name;
        index = node.index;
        time = System.currentTimeMillis();
    }
}

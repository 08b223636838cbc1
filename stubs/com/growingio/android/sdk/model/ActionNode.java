// Stand-in for the GrowingIO view node (not served): a view with its path, index and text in the window.
package com.growingio.android.sdk.model;

import android.graphics.Point;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionNode {
    public View view;
    public String path;
    public String name;
    public int index = -1;
    public boolean hasIndex;
    public Point offset = new Point();
    public final PageInfo pageInfo = new PageInfo();

    public static class PageInfo {
        public String domain;
        public String path;
    }

    // Null for a node without a path.
    public JSONObject toJson() {
        if (path == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("x", path);
            json.put("v", name);
            if (hasIndex) {
                json.put("idx", index);
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int hashCode() {
        int hash = path == null ? 0 : path.hashCode();
        hash = hash * 31 + (name == null ? 0 : name.hashCode());
        return hash * 31 + index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionNode && o.hashCode() == hashCode();
    }
}

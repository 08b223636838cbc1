// Stand-in for the GrowingIO snapshot collector (not served): gathers the elements and results the
// fragment's callbacks put, each result tagged with where its view sits on screen.
package com.growingio.android.sdk.circle;

import android.graphics.Rect;

import com.growingio.android.sdk.model.ActionNode;
import com.growingio.android.sdk.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SnapshotCollector {
    final JSONArray elements = new JSONArray();
    final JSONArray results = new JSONArray();

    void addNodeInfo(JSONObject json, ActionNode node) {
        if (json == null || node.view == null) {
            return;
        }
        Rect rect = new Rect();
        FileUtils.getViewRect(node.view, rect, node.offset);
        try {
            json.put("l", rect.left).put("t", rect.top).put("w", rect.width()).put("h", rect.height());
        } catch (JSONException e) {
        }
    }
}

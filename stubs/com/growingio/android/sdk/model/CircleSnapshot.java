// Stand-in for the GrowingIO circle snapshot (not served): a page and the elements seen on it.
package com.growingio.android.sdk.model;

import org.json.JSONArray;

public class CircleSnapshot {
    public String domain;
    public String path;
    public final JSONArray elements = new JSONArray();
}

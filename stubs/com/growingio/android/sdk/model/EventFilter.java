// Stand-in for the GrowingIO event filter (not served): the page, path and element an event definition matches.
package com.growingio.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFilter {
    public String page;
    public String pagePath;
    public String xpath;
    public String path;
    public String content;
    public String name;
    public String index;
    public String platform;

    public static EventFilter fromJson(JSONObject json) {
        EventFilter filter = new EventFilter();
        filter.page = json.optString("domain", null);
        filter.pagePath = json.optString("path", null);
        filter.xpath = json.optString("xpath", null);
        filter.path = filter.xpath;
        filter.content = json.optString("content", null);
        filter.name = filter.content;
        filter.index = json.optString("index", null);
        filter.platform = json.optString("platform", null);
        return filter;
    }

    public EventFilter copy() {
        EventFilter copy = new EventFilter();
        copy.page = page;
        copy.pagePath = pagePath;
        copy.xpath = xpath;
        copy.path = path;
        copy.content = content;
        copy.name = name;
        copy.index = index;
        copy.platform = platform;
        return copy;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", page);
            json.put("path", pagePath);
            json.put("xpath", xpath);
            json.put("content", content);
            json.put("index", index);
            json.put("platform", platform);
        } catch (JSONException e) {
        }
        return json;
    }
}

package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the Weibo SDK (not served): one Weibo post, read from the statuses API JSON.
public class Status {

    public String id;

    // Null when the text is not a JSON object.
    public static Status parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    static Status parse(JSONObject object) {
        Status status = new Status();
        status.id = object.optString("idstr", object.optString("id"));
        return status;
    }
}

// Stand-in for the GrowingIO event base (not served): the session, time and domain every event carries.
package com.growingio.android.sdk.model;

import com.growingio.android.sdk.collection.CoreManager;
import com.growingio.android.sdk.collection.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {
    protected final long time = System.currentTimeMillis();

    public abstract JSONObject toJson();

    protected JSONObject createBaseJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("s", SessionManager.getSessionId());
        json.put("tm", time);
        json.put("d", CoreManager.getInstance().getDomain());
        return json;
    }
}

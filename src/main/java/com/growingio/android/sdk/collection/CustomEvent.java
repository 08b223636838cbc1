/*
 * Models a custom analytics event that turns into JSON in one of two ways. Built from a name and
 * variables, toJson assembles a new object on top of createBaseJson each call; built from a raw
 * JSON object, the constructor stamps that object once and toJson hands it back unchanged.
 */
package com.growingio.android.sdk.collection;

import org.json.JSONException;
import org.json.JSONObject;

import com.growingio.android.sdk.model.BaseEvent;

public class CustomEvent extends BaseEvent {

    String eventName;
    JSONObject variables;
    JSONObject rawJson;
    long pageTime;

    // the second argument is not used
    public CustomEvent(String eventName, JSONObject json, JSONObject variables) {
        this.eventName = eventName;
        this.variables = variables;
    }

    /**
     * Changes the passed object in place: adds the session id under "s" and prefixes "d" and "p"
     * with the current domain and page name, so "d" of "x" with domain "a" becomes "a::x". If "d"
     * or "p" is missing, getString throws and the later steps are skipped, but rawJson is already
     * set.
     */
    public CustomEvent(JSONObject json) {
        this.rawJson = json;
        try {
            json.put("s", SessionManager.getSessionId());
            String oldD = json.getString("d");
            json.put("d", CoreManager.getInstance().getDomain() + "::" + oldD);

            String oldP = json.getString("p");
            json.put("p", CoreManager.getInstance().getPageName() + "::" + oldP);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the raw-JSON constructor supplied the object.
     */
    boolean hasRawJson() {
        return rawJson != null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            // A raw object is returned as the same instance; otherwise the event type is "cstm".
            // Any JSONException makes the result null.
            if (rawJson != null) {
                json = rawJson;
            } else {
                json = createBaseJson();
                json.put("n", eventName);
                json.put("t", "cstm");
                json.put("e", variables);
                json.put("ptm", pageTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

}

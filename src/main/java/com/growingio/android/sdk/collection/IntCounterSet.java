/*
 * Holds a named map of string keys to integer counts and converts it to and from JSON objects.
 */
package com.growingio.android.sdk.collection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class IntCounterSet {
    String name;
    HashMap counts;

    IntCounterSet(String str) {
        name = str;
        counts = new HashMap();
    }

    /**
     * With null json, both name and counts stay null. A value that is not an int makes getInt
     * throw, keeping only the keys read before it.
     */
    IntCounterSet(String str, JSONObject json) {
        if (json != null) {
            try {
                name = str;
                counts = new HashMap();
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    counts.put(key, json.getInt(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null counts produces "{}"; counts holding a→3 produces {"a":3}.
     */
    String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            if (counts != null) {
                for (String key : (Set<String>) counts.keySet()) {
                    json.put(key, counts.get(key));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}

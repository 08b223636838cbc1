/*
 * Declares a callback that receives an event type string with its JSON payload.
 */
package com.quavatro.ingkee.v1.core.b.callback;

import org.json.JSONObject;

public interface EventCallback {
    public void onEvent(String eventType, JSONObject data);
}

package com.quavatro.infrastructure.socketio.http.socketio;

import org.json.JSONObject;

/**
 * A json ("4") or event ("5", {name, args}) frame whose data is an object; ack is null unless the
 * server asked for an answer.
 */
public interface JsonObjectListener {
	void onJsonObject(JSONObject json, Acknowledge ack);
}

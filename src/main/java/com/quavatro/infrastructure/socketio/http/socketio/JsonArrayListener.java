package com.quavatro.infrastructure.socketio.http.socketio;

import org.json.JSONArray;

/**
 * A json ("4") or event ("5") frame whose data is an array; ack is null unless the server asked
 * for an answer.
 */
public interface JsonArrayListener {
	void onJsonArray(JSONArray json, Acknowledge ack);
}

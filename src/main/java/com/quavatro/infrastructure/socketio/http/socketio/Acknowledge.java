package com.quavatro.infrastructure.socketio.http.socketio;

import org.json.JSONArray;

/**
 * Answer to a message sent or received with an ack id: the arguments of a socket.io 0.9 ack
 * frame ("6:::n+[args]").
 */
public interface Acknowledge {
	void acknowledge(JSONArray args);
}

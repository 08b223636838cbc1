package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * The server sent an error frame ("7::" with "reason+advice"); the session is closed.
 */
public interface ErrorListener {
	void onError(String error);
}

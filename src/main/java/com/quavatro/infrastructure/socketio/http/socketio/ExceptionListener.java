package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * A frame from the server could not be read (bad JSON, bad ack id); the session goes on.
 */
public interface ExceptionListener {
	void onException(Exception ex);
}

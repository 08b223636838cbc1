package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * The listener given to SocketClient.connect: hears the connect result, a session the client set
 * up again by itself after its transport dropped (the server sees a new session, so rooms must
 * be joined again), and frames it could not read.
 */
public interface ConnectListener extends ConnectCompletedListener, ExceptionListener {
	void onReconnect();
}

package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * Result of the first connect: on failure ex is set and client.isConnected() is false.
 */
public interface ConnectCompletedListener {
	void onConnectCompleted(Exception ex, SocketClient client);
}

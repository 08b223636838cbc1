package com.quavatro.infrastructure.socketio;

/**
 * Link state a transport reports: CONNECTED after its last exchange with the server worked,
 * DISCONNECTED before any exchange, after a failure or once closed.
 */
public enum SocketState {
	CONNECTED, DISCONNECTED
}

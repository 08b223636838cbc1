package com.quavatro.infrastructure.socketio.callback;

/**
 * Told when a transport fails; a null exception means the transport was closed on purpose.
 */
public interface ErrorHandler {
	void onError(Exception e);
}

package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * A connected session ended without disconnect() being called: the server closed it (ex null)
 * or it could not be set up again (ex set).
 */
public interface DisconnectListener {
	void onDisconnect(Exception ex);
}

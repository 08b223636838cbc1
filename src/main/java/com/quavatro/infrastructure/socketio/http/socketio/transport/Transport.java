/*
 * Common contract for a message channel: callers install a listener and an error handler, then
 * send strings, query state and disconnect.
 */
package com.quavatro.infrastructure.socketio.http.socketio.transport;

import com.quavatro.infrastructure.socketio.SocketState;
import com.quavatro.infrastructure.socketio.callback.ErrorHandler;

public interface Transport {
	interface TransportListener {
		void onMessage(String msg);
	}

	void setErrorHandler(ErrorHandler errorHandler);

	void setListener(TransportListener listener);

	void send(String msg);
	void disconnect();
	boolean isConnected();
	boolean isStreaming();
	SocketState getState();
}

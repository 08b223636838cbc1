/*
 * Adapts an HttpConnection to the Transport interface: sending, closing, state and error handling
 * go straight to the connection, and incoming messages reach the TransportListener through a
 * wrapper installed on the connection.
 */
package com.quavatro.infrastructure.socketio.http.socketio.transport;

import com.quavatro.infrastructure.socketio.RequestOptions;
import com.quavatro.infrastructure.socketio.SocketState;
import com.quavatro.infrastructure.socketio.callback.ErrorHandler;
import com.quavatro.infrastructure.socketio.http.HttpConnection;

public class HttpTransport implements Transport {
	private HttpConnection connection;
	private TransportListener listener;

	public HttpTransport(HttpConnection connection) {
		this.connection = connection;
		// Each transport gives its connection a fresh default RequestOptions.
		this.connection.setRequestOptions(new RequestOptions());
	}

	@Override
	public void disconnect() {
		connection.close();
	}

	@Override
	public void setErrorHandler(ErrorHandler errorHandler) {
		connection.setErrorHandler(errorHandler);
	}

	@Override
	public void setListener(final TransportListener listener) {
		// Setting the same listener again returns early, so no second wrapper is installed; null
		// removes the connection's listener.
		if (this.listener == listener) {
			return;
		}

		if (listener == null) {
			connection.setListener((HttpConnection.HttpListener) null);
		} else {
			connection.setListener(new HttpConnection.HttpListener() {
				@Override
				public void onMessage(String msg) {
					listener.onMessage(msg);
				}
			});
		}
		this.listener = listener;
	}

	@Override
	public void send(String msg) {
		connection.send(msg);
	}

	@Override
	public SocketState getState() {
		return connection.getState();
	}

	@Override
	public boolean isConnected() {
		return connection.isConnected();
	}

	public boolean isStreaming() {
		return true;
	}
}

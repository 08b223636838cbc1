package com.quavatro.infrastructure.socketio.http.socketio;

import com.quavatro.infrastructure.socketio.http.Request;

/**
 * The socket.io 0.9 handshake, GET base/socket.io/1/?query, for one endpoint (null or "" for the
 * default one). connect() starts it for the client SocketClient.connect made.
 */
public class SocketRequest extends Request {
	private final String baseUrl;
	private final String endpoint;
	SocketClient client;

	public SocketRequest(String url, String endpoint, String query) {
		super(url + "/socket.io/1/" + (query == null ? "" : "?" + query));
		this.baseUrl = url;
		this.endpoint = endpoint == null ? "" : endpoint;
	}

	public String getEndpoint() {
		return endpoint;
	}

	/** URL a transport of the handshaken session talks to. */
	public String getSessionUrl(String transport, String sessionId) {
		return baseUrl + "/socket.io/1/" + transport + "/" + sessionId;
	}

	public void connect() {
		client.handshake();
	}
}

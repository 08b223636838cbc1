package com.quavatro.infrastructure.socketio.http;

/**
 * A plain request the server answers at once (a posted frame, a connection upgrade), so it
 * gets a short timeout.
 */
public class UrlRequest extends Request {
	public static final int TIMEOUT = 15000;

	public UrlRequest(String url) {
		super(url);
		setTimeout(TIMEOUT);
	}
}

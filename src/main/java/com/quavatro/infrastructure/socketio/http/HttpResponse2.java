package com.quavatro.infrastructure.socketio.http;

/**
 * Status of a finished request; its body is handed to the callback beside it.
 */
public class HttpResponse2 {
	private final int code;

	public HttpResponse2(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

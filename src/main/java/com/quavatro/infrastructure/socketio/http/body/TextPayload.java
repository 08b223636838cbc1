package com.quavatro.infrastructure.socketio.http.body;

import java.nio.charset.Charset;

/**
 * A UTF-8 text request body, as socket.io's xhr-polling posts its frames.
 */
public class TextPayload {
	public static final String CONTENT_TYPE = "text/plain;charset=UTF-8";

	private final String text;

	public TextPayload(String text) {
		this.text = text;
	}

	public byte[] getBytes() {
		return text.getBytes(Charset.forName("UTF-8"));
	}

	@Override
	public String toString() {
		return text;
	}
}

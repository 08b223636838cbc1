package com.quavatro.infrastructure.socketio.http;

/**
 * A long-poll GET: the server holds it until it has frames to send or its poll duration ends, so
 * it keeps the default timeout, which is longer than that duration.
 */
public class PollRequest extends Request {
	public PollRequest(String url) {
		super(url);
	}
}

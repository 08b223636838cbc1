package com.quavatro.infrastructure.socketio;

/**
 * Per-request settings: how long a connect or a read may wait, in milliseconds. The default is
 * socket.io 0.9's heartbeat timeout, so an open connection counts as lost once the server has
 * been silent that long.
 */
public class RequestOptions {
	public static final int DEFAULT_TIMEOUT = 60000;

	private int timeout = DEFAULT_TIMEOUT;

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}

package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * A message ("3") frame; ack is null unless the server asked for an answer ("3:n+::").
 */
public interface StringListener {
	void onString(String string, Acknowledge ack);
}

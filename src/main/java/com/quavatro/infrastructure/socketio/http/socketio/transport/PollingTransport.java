/*
 * Carries Transport traffic over repeated HTTP requests through HttpClient2. The constructor
 * issues the first poll. Each successful poll response is dispatched to the listener and followed
 * by another poll while connected is true, and an error goes to the ErrorHandler and ends that
 * chain. Sends are separate posts whose replies are dispatched the same way, except messages
 * starting with "5".
 */
package com.quavatro.infrastructure.socketio.http.socketio.transport;

import android.net.Uri;

import com.quavatro.infrastructure.socketio.SocketState;
import com.quavatro.infrastructure.socketio.callback.ErrorHandler;
import com.quavatro.infrastructure.socketio.http.HttpClient2;
import com.quavatro.infrastructure.socketio.http.HttpResponse2;
import com.quavatro.infrastructure.socketio.http.PollRequest;
import com.quavatro.infrastructure.socketio.http.Request;
import com.quavatro.infrastructure.socketio.http.UrlRequest;
import com.quavatro.infrastructure.socketio.http.body.TextPayload;

public class PollingTransport implements Transport {

	private HttpClient2 client;
	private Uri uri;
	private TransportListener listener;

	private boolean connected;
	private ErrorHandler errorHandler;

	public PollingTransport(HttpClient2 client, String uri) {
		this.client = client;
		this.uri = Uri.parse(uri);

		// The first poll goes out before connected is set; its callback reads the flag only when
		// it completes.
		poll();
		connected = true;
	}

	private void notifyError(Exception e) {
		if (null != errorHandler) {
			errorHandler.onError(e);
		}
	}

	private void handleControlMessage(String msg) {
		if (!msg.startsWith("5"))
			return;

		Request request = new UrlRequest(buildPollUrl());
		request.setBody(new TextPayload(msg));
		// No callback is given, so nothing here reads the reply to this post.
		client.execute(request, null);
	}

	private void dispatchMessage(String msg) {
		if (null != listener) {
			// Text without the U+FFFD separator is one message. Otherwise it is split on U+FFFD
			// and every second piece from index 2 is delivered: with SEP standing for U+FFFD, the
			// text SEP 3 SEP abc splits into empty, 3 and abc, and only abc reaches the listener.
			if (!msg.contains("\ufffd")) {
				listener.onMessage(msg);
				return;
			}

			String[] pkgs = msg.split("\ufffd");
			for (int i = 1; i < pkgs.length; i += 2) {
				listener.onMessage(pkgs[i + 1]);
			}
		}
	}

	private void poll() {
		client.execute(new PollRequest(buildPollUrl()),
				new HttpClient2.ResponseCallback() {
					@Override
					public void onCompleted(Exception e, HttpResponse2 resp, String data) {
						if (null != e) {
							notifyError(e);
							return;
						}

						dispatchMessage(data);
						if (connected) poll();
					}
				});
	}

	private String buildPollUrl() {
		String rand = String.valueOf(System.currentTimeMillis());
		// A fresh t value of the current milliseconds gives each request a distinct URL.
		return uri.buildUpon().appendQueryParameter("t", rand).build()
				.toString();
	}

	@Override
	public void disconnect() {
		// Clearing connected stops the chain once the pending poll completes; the error handler is
		// then called with a null exception.
		connected = false;
		notifyError(null);
	}

	@Override
	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	@Override
	public void setListener(TransportListener listener) {
		this.listener = listener;
	}

	@Override
	public void send(String msg) {
		if (msg.startsWith("5")) {
			handleControlMessage(msg);
			return;
		}

		Request request = new UrlRequest(buildPollUrl());
		request.setBody(new TextPayload(msg));
		client.execute(request, new HttpClient2.ResponseCallback() {
					@Override
					public void onCompleted(Exception e, HttpResponse2 resp, String data) {
						if (null != e) {
							notifyError(e);
							return;
						}

						dispatchMessage(data);
					}
				});
	}

	@Override
	public SocketState getState() {
		return this.client.getState();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

}

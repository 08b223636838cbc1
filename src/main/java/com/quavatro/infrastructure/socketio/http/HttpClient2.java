/*
 * Runs socket.io's HTTP traffic off the main thread and delivers every outcome back to it through
 * one main-looper Handler. Requests without a body share a cached pool, so a held long-poll GET
 * never blocks others; requests with a body queue on a one-thread sender, so posts stay ordered.
 * open() performs the websocket upgrade by hand on a raw socket and starts the resulting
 * connection's reader only after the callback has run. The shared state field records whether the
 * most recently finished request or upgrade worked, and getInstance lazily creates one shared
 * client.
 */
package com.quavatro.infrastructure.socketio.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.quavatro.infrastructure.socketio.SocketState;
import com.quavatro.infrastructure.socketio.http.body.TextPayload;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs socket.io's HTTP requests on background threads and hands each result to the main
 * thread; also opens the upgraded (websocket) connection the streaming transport uses.
 */
public class HttpClient2 {
	/**
	 * Always invoked on the main thread, after state has been updated.
	 */
	public interface ResponseCallback {
		/** e is set when the request failed or the status was not 2xx; data is the body. */
		void onCompleted(Exception e, HttpResponse2 resp, String data);
	}

	/**
	 * Called on the main thread with exactly one of e and connection set; the connection does not
	 * read until this returns.
	 */
	public interface ConnectionCallback {
		void onCompleted(Exception e, HttpConnection connection);
	}

	/**
	 * Created on first use by getInstance, under the class lock.
	 */
	private static HttpClient2 instance;
	/**
	 * Every callback of both execute and open is posted here.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Serves bodyless requests and upgrades, so several of them, such as a long poll and a
	 * handshake, can run at once.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	// Requests with a body go out one at a time, so the server gets posted frames in send order.
	private final ExecutorService sender = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/**
	 * Written by worker threads and read from any thread, so it is volatile; it reflects only
	 * whichever exchange finished last.
	 */
	private volatile SocketState state = SocketState.DISCONNECTED;

	public static synchronized HttpClient2 getInstance() {
		if (instance == null) {
			instance = new HttpClient2();
		}
		return instance;
	}

	public SocketState getState() {
		return state;
	}

	/** A null callback sends the request and ignores its outcome. */
	public void execute(final Request request, final ResponseCallback callback) {
		(request.getBody() == null ? executor : sender).execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				HttpResponse2 resp = null;
				String data = null;
				try {
					// Each call opens its own connection, which the finally below releases.
					HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
					// One value covers both the connect and each read, e.g. 60000 ms for a
					// PollRequest by default or 15000 ms for a UrlRequest.
					int timeout = request.getOptions().getTimeout();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					// A poll repeats the same GET, so each one must reach the server instead of a
					// cache.
					conn.setUseCaches(false);
					conn.setRequestMethod(request.getMethod());
					for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					TextPayload body = request.getBody();
					if (body != null) {
						byte[] bytes = body.getBytes();
						conn.setDoOutput(true);
						// Set after the caller's headers, so it replaces any Content-Type they
						// gave.
						conn.setRequestProperty("Content-Type", TextPayload.CONTENT_TYPE);
						// Sends Content-Length equal to the byte count and streams without
						// buffering, so exactly bytes.length bytes must follow.
						conn.setFixedLengthStreamingMode(bytes.length);
						OutputStream out = conn.getOutputStream();
						out.write(bytes);
						out.close();
					}
					try {
						resp = new HttpResponse2(conn.getResponseCode());
						// For 4xx and 5xx getInputStream would throw, so the error stream is read
						// to keep the server's text; a missing stream gives an empty body.
						InputStream in = resp.getCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
						data = in == null ? "" : readAll(in);
					} finally {
						conn.disconnect();
					}
					// Any status outside 200–299 is an error, yet resp and data still reach the
					// callback; e.g. 302 reads the normal stream, but 302 / 100 = 3 marks it
					// failed.
					if (resp.getCode() / 100 != 2) {
						error = new IOException("HTTP " + resp.getCode() + " " + request.getUrl());
					}
				} catch (Exception e) {
					// A failure before a status arrives leaves resp and data null.
					error = e;
				}
				state = error == null ? SocketState.CONNECTED : SocketState.DISCONNECTED;
				if (callback != null) {
					final Exception e = error;
					final HttpResponse2 r = resp;
					final String d = data;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onCompleted(e, r, d);
						}
					});
				}
			}
		});
	}

	/**
	 * Upgrades a GET on the request's http:// URL to a websocket (RFC 6455); only a 101 answer
	 * gives a connection.
	 */
	public void open(final Request request, final ConnectionCallback callback) {
		// Upgrades run on the cached pool, beside polls and handshakes.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpConnection connection = null;
				Exception error = null;
				// Created outside the try so the catch can close it whatever step failed.
				Socket socket = new Socket();
				try {
					Uri uri = Uri.parse(request.getUrl());
					int port = uri.getPort() < 0 ? 80 : uri.getPort();
					// The same timeout bounds the TCP connect and each read of the upgrade reply;
					// HttpConnection.setRequestOptions can later change the read limit.
					socket.connect(new InetSocketAddress(uri.getHost(), port), request.getOptions().getTimeout());
					socket.setSoTimeout(request.getOptions().getTimeout());
					// Sixteen random bytes, Base64-encoded without line breaks, form the
					// Sec-WebSocket-Key value.
					byte[] nonce = new byte[16];
					new SecureRandom().nextBytes(nonce);
					StringBuilder head = new StringBuilder("GET ").append(uri.getEncodedPath());
					if (uri.getEncodedQuery() != null) {
						head.append('?').append(uri.getEncodedQuery());
					}
					head.append(" HTTP/1.1\r\nHost: ").append(uri.getHost()).append(':').append(port)
							.append("\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Version: 13")
							.append("\r\nSec-WebSocket-Key: ").append(Base64.encodeToString(nonce, Base64.NO_WRAP));
					// Caller headers follow the upgrade headers, one CRLF-separated line each.
					for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
						head.append("\r\n").append(header.getKey()).append(": ").append(header.getValue());
					}
					OutputStream out = socket.getOutputStream();
					// The empty line ending the header block is added just before sending.
					out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
					out.flush();
					// Reading byte by byte leaves every byte after the header block in the stream,
					// so the connection's first frame is not lost.
					DataInputStream in = new DataInputStream(socket.getInputStream());
					String status = readLine(in);
					// Skips header lines until the empty line that ends the reply headers.
					while (readLine(in).length() > 0) {
						// response headers are not needed
					}
					// Only a status line starting with HTTP/1.1 101 counts as accepted.
					if (!status.startsWith("HTTP/1.1 101")) {
						throw new IOException("upgrade refused: " + status);
					}
					connection = new HttpConnection(socket, in);
				} catch (Exception e) {
					error = e;
					try {
						// Any failure closes the socket; an error while closing is ignored.
						socket.close();
					} catch (IOException ignored) {
					}
				}
				state = error == null ? SocketState.CONNECTED : SocketState.DISCONNECTED;
				final Exception e = error;
				final HttpConnection c = connection;
				// Posted whether or not the upgrade worked; unlike execute, there is no null check
				// on the callback here.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(e, c);
						if (c != null) {
							// Starting only after the callback lets it install listeners before
							// the first frame can be delivered.
							c.start();
						}
					}
				});
			}
		});
	}

	/**
	 * Collects every chunk until end of stream and decodes once at the end, so a UTF-8 character
	 * split across two 4096-byte chunks still decodes whole.
	 */
	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	/**
	 * Reads single bytes as characters until '\n', dropping '\r'; e.g. "HTTP/1.1 101 Switching
	 * Protocols\r\n" becomes "HTTP/1.1 101 Switching Protocols". End of stream before '\n' throws.
	 */
	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("connection closed during upgrade");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}
}

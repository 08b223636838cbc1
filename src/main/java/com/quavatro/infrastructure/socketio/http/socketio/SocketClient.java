/*
 * Drives one socket.io session, with every step on the main thread. connect() builds the client
 * and links it to its request; handshake() posts the handshake GET, takes the session id and
 * transport list, then tries the websocket upgrade and falls back to xhr-polling. attach() routes
 * a transport's messages to onFrame and its errors to onTransportError, but only while that
 * transport is current. onFrame answers heartbeats, requests the named endpoint, dispatches frames
 * to listener sets and settles acks. The connected, everConnected and closed flags decide whether
 * a failure reaches the connect listener, causes a fresh handshake or reaches the disconnect
 * listeners, and a connect timer bounds each handshake.
 */
package com.quavatro.infrastructure.socketio.http.socketio;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.infrastructure.socketio.callback.ErrorHandler;
import com.quavatro.infrastructure.socketio.http.HttpClient2;
import com.quavatro.infrastructure.socketio.http.HttpConnection;
import com.quavatro.infrastructure.socketio.http.HttpResponse2;
import com.quavatro.infrastructure.socketio.http.UrlRequest;
import com.quavatro.infrastructure.socketio.http.socketio.transport.HttpTransport;
import com.quavatro.infrastructure.socketio.http.socketio.transport.PollingTransport;
import com.quavatro.infrastructure.socketio.http.socketio.transport.Transport;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One socket.io 0.9 (protocol 1) session. The handshake answers "sid:heartbeat:close:transports";
 * the streaming (websocket) transport is used when offered, xhr-polling when not or when it
 * fails. Frames are "type:id:endpoint:data". All callbacks come on the main thread, and so must
 * all calls.
 */
public class SocketClient {
	public interface ConnectCallback {
		/** Called at once from connect(); request.connect() then starts the handshake. */
		void onConnect(SocketClient client, SocketRequest request);
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final HttpClient2 http;
	private final SocketRequest request;
	private final String endpoint;
	private final ConnectListener connectListener;
	/**
	 * Linked sets call listeners in the order they were added and hold each one once.
	 */
	private final Set<ConnectCompletedListener> completedListeners = new LinkedHashSet<ConnectCompletedListener>();
	private final Set<DisconnectListener> disconnectListeners = new LinkedHashSet<DisconnectListener>();
	private final Set<StringListener> stringListeners = new LinkedHashSet<StringListener>();
	private final Set<JsonObjectListener> objectListeners = new LinkedHashSet<JsonObjectListener>();
	private final Set<JsonArrayListener> arrayListeners = new LinkedHashSet<JsonArrayListener>();
	private final Set<ErrorListener> errorListeners = new LinkedHashSet<ErrorListener>();
	/**
	 * Pending answers to sendWithAck, keyed by id and removed when the server's "6" frame for that
	 * id arrives.
	 */
	private final Map<Integer, Acknowledge> acks = new HashMap<Integer, Acknowledge>();
	/**
	 * Ids start at 1 and grow by one for each sendWithAck.
	 */
	private int ackCount;

	/**
	 * Null before the first attach and after any drop; sendFrame discards frames while it is null.
	 */
	private Transport transport;
	private String sessionId;
	private List<String> transports;
	/**
	 * True from the "1" frame until a failure, disconnect or error frame; onTransportError clears
	 * it while it reconnects.
	 */
	private boolean connected;
	/**
	 * Set by the first connect and never cleared; it makes later connects report onReconnect and
	 * routes failures to the disconnect listeners.
	 */
	private boolean everConnected;
	/**
	 * Final state: set by disconnect, fail and the error frame, and cleared nowhere in this class.
	 */
	private boolean closed;

	/** A session not connected within the request's timeout is given up. */
	private final Runnable connectTimeout = new Runnable() {
		@Override
		public void run() {
			// The timer may fire after the session connected or closed; then it does nothing.
			if (!connected && !closed) {
				fail(new SocketTimeoutException("socket.io connect timed out"));
			}
		}
	};

	private SocketClient(HttpClient2 http, SocketRequest request, ConnectListener connectListener) {
		this.http = http;
		this.request = request;
		this.endpoint = request.getEndpoint();
		this.connectListener = connectListener;
	}

	public static void connect(HttpClient2 http, SocketRequest request, ConnectListener listener,
			ConnectCallback callback) {
		SocketClient client = new SocketClient(http, request, listener);
		// Links the request back to this client before the caller receives it.
		request.client = client;
		callback.onConnect(client, request);
	}

	public void addListener(ConnectCompletedListener listener) {
		completedListeners.add(listener);
	}

	public void addListener(DisconnectListener listener) {
		disconnectListeners.add(listener);
	}

	public void addListener(StringListener listener) {
		stringListeners.add(listener);
	}

	public void addListener(JsonObjectListener listener) {
		objectListeners.add(listener);
	}

	public void addListener(JsonArrayListener listener) {
		arrayListeners.add(listener);
	}

	public void addListener(ErrorListener listener) {
		errorListeners.add(listener);
	}

	public boolean isConnected() {
		return connected && !closed;
	}

	/** Sends a message frame; dropped while there is no transport. */
	public void send(String msg) {
		sendFrame("3::" + endpoint + ":" + msg);
	}

	public void sendWithAck(String msg, Acknowledge ack) {
		// The first call with endpoint "/chat" and msg "hi" sends "3:1+:/chat:hi"; the "+" asks
		// the server to answer with data.
		int id = ++ackCount;
		acks.put(id, ack);
		sendFrame("3:" + id + "+:" + endpoint + ":" + msg);
	}

	/** Tells the server and closes the transport; no listener is called after this. */
	public void disconnect() {
		if (closed) {
			return;
		}
		closed = true;
		connected = false;
		mainHandler.removeCallbacks(connectTimeout);
		// Sent before the transport is dropped, so the current transport still carries it.
		sendFrame("0::" + endpoint);
		dropTransport();
	}

	void handshake() {
		mainHandler.removeCallbacks(connectTimeout);
		// Rearmed on every handshake, including reconnects, for the request's timeout.
		mainHandler.postDelayed(connectTimeout, request.getOptions().getTimeout());
		http.execute(request, new HttpClient2.ResponseCallback() {
			@Override
			public void onCompleted(Exception e, HttpResponse2 resp, String data) {
				// A reply arriving after disconnect or fail is ignored.
				if (closed) {
					return;
				}
				// A reply such as "abc:60:60:websocket,xhr-polling" splits into four parts; fewer
				// parts is an error even when the HTTP status was fine.
				String[] parts = data == null ? new String[0] : data.trim().split(":");
				if (e == null && parts.length < 4) {
					e = new IOException("bad handshake: " + data);
				}
				if (e != null) {
					fail(e);
					return;
				}
				sessionId = parts[0];
				transports = Arrays.asList(parts[3].split(","));
				// Websocket is preferred whenever the server lists it.
				if (transports.contains("websocket")) {
					openStreaming();
				} else {
					openPolling(null);
				}
			}
		});
	}

	private void openStreaming() {
		http.open(new UrlRequest(request.getSessionUrl("websocket", sessionId)),
				new HttpClient2.ConnectionCallback() {
					@Override
					public void onCompleted(Exception e, HttpConnection connection) {
						// Closed while the upgrade was in flight, so the new connection is closed
						// rather than attached.
						if (closed) {
							if (connection != null) {
								connection.close();
							}
						} else if (e != null) {
							// The upgrade error is passed on, so it is the one reported if polling
							// is not offered.
							openPolling(e);
						} else {
							attach(new HttpTransport(connection));
						}
					}
				});
	}

	/** cause: why the streaming transport failed, if it was tried. */
	private void openPolling(Exception cause) {
		if (!transports.contains("xhr-polling")) {
			// E.g. a list of only "flashsocket" ends the session here.
			fail(cause != null ? cause : new IOException("no supported transport: " + transports));
			return;
		}
		attach(new PollingTransport(http, request.getSessionUrl("xhr-polling", sessionId)));
	}

	/** Callbacks from a transport that is no longer the current one are ignored. */
	private void attach(final Transport t) {
		// Set before the handlers, so their identity checks compare against this transport.
		transport = t;
		t.setErrorHandler(new ErrorHandler() {
			@Override
			public void onError(Exception e) {
				// A dropped transport's late errors and messages fail this check and are ignored.
				if (t == transport) {
					onTransportError(e);
				}
			}
		});
		t.setListener(new Transport.TransportListener() {
			@Override
			public void onMessage(String msg) {
				if (t == transport) {
					onFrame(msg);
				}
			}
		});
	}

	private void dropTransport() {
		Transport t = transport;
		transport = null;
		if (t != null) {
			t.disconnect();
		}
	}

	private void sendFrame(String frame) {
		if (transport != null) {
			transport.send(frame);
		}
	}

	/**
	 * A connected session is set up again once, quietly (onReconnect when it works); a streaming
	 * transport that fails before connecting falls back to polling.
	 */
	private void onTransportError(Exception e) {
		// Read before dropTransport clears the field; it is non-null here because the handler only
		// calls this for the current transport.
		boolean streaming = transport.isStreaming();
		dropTransport();
		// A live session starts a new handshake; with connected false, its next "1" frame reaches
		// onConnected as a reconnect.
		if (connected) {
			connected = false;
			handshake();
		} else if (streaming) {
			// Websocket failed before the session connected, so polling is tried on the same
			// session id.
			openPolling(e);
		} else {
			// Polling failed before the session connected, so the session ends.
			fail(e);
		}
	}

	/** Ends the session: disconnect listeners hear it if it was ever up, else the connect listener. */
	private void fail(Exception e) {
		closed = true;
		connected = false;
		mainHandler.removeCallbacks(connectTimeout);
		dropTransport();
		if (everConnected) {
			// Iterates a copy, so listeners may add listeners while being called.
			for (DisconnectListener l : new ArrayList<DisconnectListener>(disconnectListeners)) {
				l.onDisconnect(e);
			}
		} else if (connectListener != null) {
			// Only a session that never connected reports its failure to the connect listener.
			connectListener.onConnectCompleted(e, this);
		}
	}

	private void onConnected() {
		connected = true;
		mainHandler.removeCallbacks(connectTimeout);
		// Later connects report only onReconnect; completed listeners hear the first connect
		// alone.
		if (everConnected) {
			if (connectListener != null) {
				connectListener.onReconnect();
			}
			return;
		}
		everConnected = true;
		// Snapshot taken first, and the connect listener is skipped in the loop, so it hears the
		// result once even if it was also added.
		List<ConnectCompletedListener> others = new ArrayList<ConnectCompletedListener>(completedListeners);
		if (connectListener != null) {
			connectListener.onConnectCompleted(null, this);
		}
		for (ConnectCompletedListener l : others) {
			if (l != connectListener) {
				l.onConnectCompleted(null, this);
			}
		}
	}

	private void onFrame(String frame) {
		// The limit of 4 keeps colons inside the data; "5:1+::{\"a\":1}" gives "5", "1+", "" and
		// "{\"a\":1}".
		String[] parts = frame.split(":", 4);
		// Shorter bodies are no frames, e.g. the "1" a socket.io 0.9 server answers a post with.
		if (parts.length < 3 || parts[0].length() != 1) {
			return;
		}
		char type = parts[0].charAt(0);
		String id = parts[1];
		String data = parts.length > 3 ? parts[3] : "";
		if (type == '2') {
			// Heartbeats are answered before the endpoint check because they carry no endpoint.
			sendFrame("2::");
			return;
		}
		if (!endpoint.equals(parts[2])) {
			// The default namespace is connected first; a named endpoint is then asked for.
			if (type == '1' && parts[2].length() == 0) {
				// With endpoint "/chat", the server's "1::" is answered with "1::/chat", whose
				// echo "1::/chat" then matches and connects.
				sendFrame("1::" + endpoint);
			}
			return;
		}
		try {
			switch (type) {
			case '0':
				// A server disconnect after connecting is reported with a null exception; before
				// connecting it is a connect failure.
				fail(everConnected ? null : new IOException("socket.io disconnected before connect"));
				break;
			case '1':
				onConnected();
				break;
			case '3':
				// Called before the listeners, so an ack needing no reply is sent before delivery.
				Acknowledge ack = ackFor(id);
				for (StringListener l : new ArrayList<StringListener>(stringListeners)) {
					l.onString(data, ack);
				}
				break;
			case '4':
			case '5':
				// Any JSON value parses, but only arrays and objects reach listeners.
				Object json = new JSONTokener(data).nextValue();
				Acknowledge jsonAck = ackFor(id);
				if (json instanceof JSONArray) {
					for (JsonArrayListener l : new ArrayList<JsonArrayListener>(arrayListeners)) {
						l.onJsonArray((JSONArray) json, jsonAck);
					}
				} else if (json instanceof JSONObject) {
					for (JsonObjectListener l : new ArrayList<JsonObjectListener>(objectListeners)) {
						l.onJsonObject((JSONObject) json, jsonAck);
					}
				}
				break;
			case '6':
				int plus = data.indexOf('+');
				// Data "1+[\"ok\"]" settles id 1 with ["ok"], and "1" settles it with []; an
				// unknown id is ignored, and a non-numeric one throws NumberFormatException,
				// caught below.
				Acknowledge pending = acks.remove(Integer.valueOf(plus < 0 ? data : data.substring(0, plus)));
				if (pending != null) {
					pending.acknowledge(plus < 0 ? new JSONArray() : new JSONArray(data.substring(plus + 1)));
				}
				break;
			case '7':
				// An error frame before connecting counts as a connect failure.
				if (!connected) {
					fail(new IOException(data));
					break;
				}
				// Ends the session without fail, so disconnect listeners are not called; error
				// listeners hear the reason instead.
				closed = true;
				connected = false;
				dropTransport();
				for (ErrorListener l : new ArrayList<ErrorListener>(errorListeners)) {
					l.onError(data);
				}
				break;
			default:
				// 8 (noop) and unknown types carry nothing for the app
			}
		} catch (JSONException | NumberFormatException e) {
			// Unreadable frames go only to the connect listener, and the session continues.
			if (connectListener != null) {
				connectListener.onException(e);
			}
		}
	}

	/**
	 * An id without "+" is acknowledged at once, as socket.io 0.9 clients do; with "+" the
	 * receiver answers through the returned Acknowledge.
	 */
	private Acknowledge ackFor(String id) {
		// An empty id means the server asked for no acknowledgement.
		if (id.length() == 0) {
			return null;
		}
		if (!id.endsWith("+")) {
			sendFrame("6::" + endpoint + ":" + id);
			return null;
		}
		// For id "12+" and endpoint "/chat", acknowledge(["x"]) sends "6::/chat:12+[\"x\"]".
		final String n = id.substring(0, id.length() - 1);
		return new Acknowledge() {
			@Override
			public void acknowledge(JSONArray args) {
				// Null or empty args send just the id, e.g. "6::/chat:12".
				boolean empty = args == null || args.length() == 0;
				sendFrame("6::" + endpoint + ":" + n + (empty ? "" : "+" + args));
			}
		};
	}
}

/*
 * Keeps one socket.io chat connection for a live room and moves through a server list with delayed
 * retries. connect() picks the next address and opens a SocketClient. The inner SocketListener
 * joins the room once connected, and it schedules a retry on a disconnect, error or exception;
 * each retry runs on the main looper through retryRunnable. Most callbacks are checked against the
 * current socketClient, so events from a replaced client are only logged. When attempts reach the
 * limit set by setServers(), control passes to ConnectionManager.restart(). The manager's shared
 * forbidden flag blocks any further connect().
 */
package com.quavatro.ingkee.v1.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.quavatro.infrastructure.socketio.http.HttpClient2;
import com.quavatro.infrastructure.socketio.http.socketio.Acknowledge;
import com.quavatro.infrastructure.socketio.http.socketio.ConnectCompletedListener;
import com.quavatro.infrastructure.socketio.http.socketio.ConnectListener;
import com.quavatro.infrastructure.socketio.http.socketio.DisconnectListener;
import com.quavatro.infrastructure.socketio.http.socketio.ErrorListener;
import com.quavatro.infrastructure.socketio.http.socketio.ExceptionListener;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayListener;
import com.quavatro.infrastructure.socketio.http.socketio.JsonObjectListener;
import com.quavatro.infrastructure.socketio.http.socketio.SocketClient;
import com.quavatro.infrastructure.socketio.http.socketio.SocketRequest;
import com.quavatro.infrastructure.socketio.http.socketio.StringListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.NumberUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.core.b.callback.EventCallback;
import com.quavatro.ingkee.v1.core.manager.SessionManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatConnectionImpl implements ChatConnection {
	private static String TAG = ChatConnectionImpl.class.getSimpleName();
	private String host;
	private int port;
	/**
	 * Delay in ms for the next scheduleRetry(). start() sets it to 0 so the first retry runs at
	 * once, and retryRunnable recomputes it before each connect().
	 */
	private int retryDelay;
	private SocketClient socketClient;
	private ArrayList serverList;
	private EventCallback eventListener = null;
	private String liveId;
	/**
	 * Attempts since start(). It also selects the server index, so it is read before it is
	 * incremented in connect().
	 */
	private int retryCount;
	/**
	 * Ten attempts per server; see setServers().
	 */
	private int retryLimit;
	/**
	 * Set when connect() begins an attempt and cleared by retryRunnable, stop() or a thrown
	 * exception; while set, overlapping connect() calls return early.
	 */
	private boolean connecting;
	private String from;
	/**
	 * Static, so retries from every instance run on the main thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private ConnectListener connectListener;

	private ChatConnectionImpl() {
	}

	public ChatConnectionImpl(EventCallback listener) {
		this.eventListener = listener;
	}

	/**
	 * Builds the room-join message from liveId and the given origin. send() drops it while
	 * offline, which is why it is sent again after each successful connect and reconnect.
	 */
	private void joinRoom(String from) {
		if (TextUtils.isEmpty(this.liveId)) {
			InKeLog.logInfo(TAG, "live id is empty!!!");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("b", AppUtils.buildJsonParams("", "c.jr"));
			json.put("rid", this.liveId);
			json.put("from", from);
			json.put("city", AppUtils.getUserLocation());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo(TAG, "joinRoom:json:" + json);
		send(json);
	}

	private void resetConnecting() {
		this.connecting = false;
	}

	public class SocketListener implements ConnectListener, ConnectCompletedListener,
			DisconnectListener, ExceptionListener, StringListener,
			JsonObjectListener, JsonArrayListener, ErrorListener {
		/**
		 * Held weakly so the listener does not keep a replaced client alive; the callbacks compare
		 * it with the current socketClient.
		 */
		private WeakReference<SocketClient> clientRef;

		public SocketListener(SocketClient client) {
			clientRef = new WeakReference<SocketClient>(client);
		}

		@Override
		public void onReconnect() {
			InKeLog.logInfo(TAG, "onReconnect");
			// Rejoin only when this callback comes from the client currently in use.
			if ((clientRef != null) && (clientRef.get() != null)
					&& (clientRef.get().equals(socketClient))) {
				joinRoom(from);
			} else {
				InKeLog.logInfo(TAG, "onReconnect>>连接对象不一致#######");
			}
		}

		@Override
		public void onDisconnect(Exception exception) {
			InKeLog.logInfo(TAG, "onDisconnect:" + exception);
			if ((clientRef != null) && (clientRef.get() != null)
					&& (clientRef.get().equals(socketClient))) {
				scheduleRetry();
			} else {
				InKeLog.logInfo(TAG, "onDisconnect>>连接对象不一致#######");
			}
		}

		@Override
		public void onConnectCompleted(Exception ex, SocketClient client) {
			InKeLog.logInfo(TAG, "onConnectCompleted>>ex:" + ex + " client:"
					+ client + " current:" + socketClient);
			// Compares with the client stored by the ConnectCallback in connect(); a completion
			// from an older attempt is only logged.
			if ((socketClient != null) && (socketClient.equals(client))) {
				if ((client != null) && (client.isConnected())) {
					// Rebinds to the connected client and registers for its later events before
					// joining the room.
					clientRef = new WeakReference<SocketClient>(client);
					client.addListener((ConnectCompletedListener) this);
					client.addListener((DisconnectListener) this);
					client.addListener((StringListener) this);
					client.addListener((JsonObjectListener) this);
					client.addListener((JsonArrayListener) this);
					client.addListener((ErrorListener) this);
					InKeLog.logInfo(TAG, "onConnectCompleted:连接成功");
					// Reports status 0 for a successful connect, together with the attempt count.
					LogReporter.getInstance().sendSocketIOStatusLog(host, port,
							0, retryCount);
					joinRoom(from);
				} else {
					InKeLog.logInfo(TAG, "onConnectCompleted:连接未成功、重试");
					scheduleRetry();
				}
			} else {
				InKeLog.logInfo(TAG, "onConnectCompleted>>连接对象不一致#######");
			}
		}

		@Override
		public void onError(String error) {
			InKeLog.logInfo(TAG, "onError:" + error);
			scheduleRetry();

		}

		@Override
		public void onString(String string, Acknowledge myAck) {
			InKeLog.logInfo(TAG, "onString>>string:" + string);
			if ((clientRef != null) && (clientRef.get() != null)
					&& (clientRef.get().equals(socketClient))) {
				JSONObject json = null;
				try {
					// Text that cannot be parsed is dropped.
					json = new JSONObject(string);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (json == null) {
					return;
				}
				JSONObject body = json.optJSONObject("b");
				if (body != null) {
					String event = body.optString("ev");
					// This event is logged and not forwarded.
					if ("c.lg".equals(event)) {
						InKeLog.logInfo(TAG, "logined success");
						return;
					}
					// A missing liveid counts as "0", which matches any room; otherwise it must
					// equal the joined liveId, and nothing is delivered while no room is joined.
					// Example: joined "123": a message with "456" is dropped, one with "0" or
					// "123" is passed on.
					String liveid = json.optString("liveid");
					if (TextUtils.isEmpty(liveid)) {
						liveid = "0";
					}
					if ((!TextUtils.isEmpty(liveId))
							&& (("0".equals(liveid)) || (liveId.equals(liveid)))) {
						// For this event, an empty "c" field stops handling without forwarding. A
						// non-empty one sets the manager's forbidden flag, which makes later
						// connect() and checkAndConnect() calls return early, and the event is
						// still forwarded.
						if ("s.d".equals(event)) {
							InKeLog.logInfo(TAG, "kicked:");
							String reason = json.optString("c");
							if (StringUtils.isEmpty(reason)) {
								return;
							}
							ConnectionManager.getInstance().forbidden = true;
						}
						if (eventListener != null) {
							eventListener.onEvent(event, json);
						}
					}
				}
			} else {
				InKeLog.logInfo(TAG, "onString>>连接对象不一致#######");
			}
		}

		@Override
		public void onJsonArray(JSONArray arg0, Acknowledge arg1) {

		}

		@Override
		public void onJsonObject(JSONObject arg0, Acknowledge arg1) {

		}

		@Override
		public void onException(Exception exception) {
			InKeLog.logInfo(TAG, "onException:" + exception);
			scheduleRetry();
		}

	}

	/**
	 * Starts one attempt against the server chosen by retryCount, unless an attempt is running,
	 * connecting is forbidden, the list is empty or the limit is reached.
	 */
	private void connect() {
		if (this.connecting) {
			InKeLog.logInfo(TAG, "is connecting");
			return;
		}
		if (ConnectionManager.getInstance().forbidden) {
			InKeLog.logInfo(TAG, "forbidConnected");
			return;
		}
		if ((this.serverList == null) || (this.serverList.size() == 0)) {
			InKeLog.logInfo(TAG, "serverlist is empty");
			return;
		}
		InKeLog.logInfo(TAG, "retry times:" + this.retryCount);
		// Example: 2 servers give a limit of 20. Attempts 1 to 20 run; the 21st reports status -1
		// for each server and asks the manager to restart, which fetches the addresses again.
		if (this.retryCount >= this.retryLimit) {
			InKeLog.logInfo(TAG, "重试次数已经够了:" + this.retryCount);
			for (int i = 0; i < this.serverList.size(); i++) {

				String addr = (String) this.serverList.get(i);

				String[] items = addr.split(":");
				String host = items[0];
				int port = 80;
				if (items.length > 1) {
					port = NumberUtil.parseIntOrDefault(items[1], 80);
				}
				LogReporter.getInstance().sendSocketIOStatusLog(host, port, -1,
						this.retryCount);
			}

			ConnectionManager.getInstance().restart();
			return;
		}
		this.connecting = true;
		// Drops the previous client before opening a new one.
		if (this.socketClient != null) {
			this.socketClient.disconnect();
		}
		// Created once and reused for every attempt; onConnectCompleted rebinds its client
		// reference.
		if (this.connectListener == null) {
			this.connectListener = new SocketListener(this.socketClient);
		}
		// Round-robin: with servers A and B, retryCount 0, 1, 2, 3 picks A, B, A, B.
		int position = this.retryCount % this.serverList.size();
		String addr = (String) this.serverList.get(position);
		this.retryCount += 1;
		InKeLog.logInfo(TAG, addr);
		String[] items = addr.split(":");
		this.host = items[0];
		this.port = 80;
		if (items.length > 1) {
			this.port = NumberUtil.parseIntOrDefault(items[1], 80);
		}
		String param = UserManager.getInstance().buildRequestParams();
		param = param + "&city=" + AppUtils.getUserLocation();

		String target = this.host + ":" + this.port;
		if ((!URLUtil.isHttpUrl(target)) && (!URLUtil.isHttpsUrl(target))) {
			target = "http".concat("://").concat(target);
		}
		InKeLog.logInfo(TAG, target);
		try {
			Header[] headers = SessionManager.getInstance().getHeaders(
					"http://127.0.0.1/socket.io/1/");

			final SocketRequest req = new SocketRequest(target, null, param);
			req.setTimeout(15000);
			// The first three session headers are copied onto the request.
			req.addHeader(headers[0].getName(), headers[0].getValue());
			req.addHeader(headers[1].getName(), headers[1].getValue());
			req.addHeader(headers[2].getName(), headers[2].getValue());
			SocketClient.connect(HttpClient2.getInstance(), req, connectListener,
					new SocketClient.ConnectCallback() {
						@Override
						public void onConnect(SocketClient client,
								SocketRequest request) {
							// Stored before request.connect() so that onConnectCompleted treats
							// this client as the current one.
							socketClient = client;
							InKeLog.logInfo(TAG, "connect>>transferInnerObject:"
									+ socketClient);
							request.connect();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building the request ends the attempt, so a later connect() can run.
			this.connecting = false;
		}
	}

	/**
	 * Clears connecting and sets the delay for the next retry, not this one: 1000 ms while
	 * retryCount is below 3, then doubling up to 8000. Trace after start(): retries wait 0, 1000,
	 * 1000, 2000, 4000, then 8000 each time.
	 */
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			resetConnecting();
			if (retryCount < 3) {
				retryDelay = 1000;
			} else {
				retryDelay = 2 * retryDelay;
			}
			if (retryDelay > 8000) {
				retryDelay = 8000;
			}
			connect();
		}
	};

	/**
	 * Only one retry is pending at a time; a new schedule replaces the old one, so several failure
	 * callbacks for one attempt lead to a single retry.
	 */
	private void scheduleRetry() {
		mainHandler.removeCallbacks(this.retryRunnable);
		mainHandler.postDelayed(this.retryRunnable, this.retryDelay);
	}

	@Override
	public void start() {
		// Fresh retry budget, and no delay before the first retry.
		this.retryCount = 0;
		this.retryDelay = 0;
		connect();
	}

	@Override
	public void join(String liveId,String from) {
		// Kept so onReconnect and onConnectCompleted can rejoin.
		this.liveId = liveId;
		this.from = from; 
		joinRoom(this.from);
	}

	@Override
	public void setServers(ArrayList list) {
		int size = 0;
		this.serverList = list;
		if (this.serverList != null) {
			size = this.serverList.size();
		}
		// A null list gives 0; connect() returns on an empty list before it checks the limit.
		this.retryLimit = (10 * size);
	}

	@Override
	public void send(JSONObject json) {
		if (json == null) {
			return;
		}
		// Messages sent while offline are dropped, not queued.
		if (!isOnline()) {
			InKeLog.logInfo(TAG, "send:isOnline false");
			return;
		}
		if (socketClient == null) {
			InKeLog.logInfo(TAG, "no socket");
			return;
		}
		socketClient.send(json.toString());
	}

	@Override
	public void sendWithAck(JSONObject json, Acknowledge callback) {
		InKeLog.logInfo(TAG, "send:json:" + json);
		if (json == null) {
			return;
		}
		if (!isOnline()) {
			InKeLog.logInfo(TAG, "send:isOnline false");
			return;
		}
		InKeLog.logInfo(TAG, "mClient.emit");
		// Without a callback this is a plain send.
		if (callback == null) {
			socketClient.send(json.toString());
			return;
		}
		socketClient.sendWithAck(json.toString(), callback);
	}

	@Override
	public void stop() {
		// Cancels the pending retry first so it cannot reconnect after stop.
		mainHandler.removeCallbacks(this.retryRunnable);
		this.connecting = false;
		if (this.socketClient != null) {
			this.socketClient.disconnect();
		}
		resetConnecting();
		// With socketClient null, callbacks from the old client fail the identity check and
		// isOnline() returns false.
		this.socketClient = null;
	}

	@Override
	public boolean isOnline() {
		if ((this.socketClient != null) && (this.socketClient.isConnected())) {
			return true;
		}
		return false;
	}

	@Override
	public void leaveRoom() {
		// Sends the room-leave message, which is dropped if offline; the stored liveId stays set.
		JSONObject json = new JSONObject();
		try {
			json.put("b", AppUtils.buildJsonParams("", "c.lr"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo(TAG, "leaveRoom:json:" + json);
		send(json);
	}

}

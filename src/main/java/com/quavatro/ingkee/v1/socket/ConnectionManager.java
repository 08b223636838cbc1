/*
 * Process-wide singleton that decides which chat servers to use and when to connect. It fetches
 * the address lists per slot from the IP list endpoint and stores them in slotAddresses. It then
 * hands the current slot's list to a ChatConnectionImpl through setServers() and start().
 * retryRunnable, network messages, connect() and restart() all call checkAndConnect(), which
 * fetches again when the addresses are missing or older than 30 minutes. Failures are retried on
 * the main looper with a slowly growing delay. The public forbidden flag, which ChatConnectionImpl
 * can also set, blocks connecting until the next connect() call.
 */
package com.quavatro.ingkee.v1.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.infrastructure.socketio.http.socketio.Acknowledge;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.v1.core.b.callback.EventCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {

	private static ConnectionManager instance;
	private static final String TAG = ConnectionManager.class.getSimpleName();
	/**
	 * Static. Set when a fetch or a connect begins and cleared by stop(); together with a live
	 * connection it makes checkAndConnect() return early.
	 */
	private static boolean started;
	/**
	 * Maps a slot number to its list of "host[:port]" strings.
	 */
	private HashMap slotAddresses;
	public boolean forbidden;
	/**
	 * Doubled by scheduleRetry() and never reset.
	 */
	private int retryDelayMs = 2000;
	private int retryAttempts;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stays -1 until connect() sets it; checkAndConnect() does nothing while it is -1.
	 */
	private int slot = -1;
	/**
	 * Starts at 0, so the first check always treats the addresses as stale and fetches.
	 */
	private long lastFetchTime = 0L;
	private String liveId;
	private EventCallback eventListener;
	private ChatConnection connection;
	private String from;

	private ConnectionManager() {
		// network state change messages
		MessageCenter.getInstance().addListener(2050, this.networkListener);
	}

	public static ConnectionManager getInstance() {
		synchronized (ConnectionManager.class) {
			if (instance == null) {
				instance = new ConnectionManager();
			}
			return instance;
		}
	}

	/**
	 * Parses the IP list reply. A parse error, a nonzero dm_error, a missing or empty cfg, or no
	 * usable entry schedules a retry.
	 */
	private class IpListHandler extends TextHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			InKeLog.logInfo(TAG, content);
			JSONObject json = null;
			try {
				json = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null) {
				scheduleRetry();
				return;
			}
			int error = json.optInt("dm_error");
			if (error != 0) {
				scheduleRetry();
				return;
			}
			JSONArray array = json.optJSONArray("cfg");
			if ((array == null) || (array.length() == 0)) {
				scheduleRetry();
				return;
			}
			synchronized (this) {
				slotAddresses = new HashMap();
				for (int i = 0; i < array.length(); i++) {
					JSONObject cfg = array.optJSONObject(i);
					if (cfg != null) {
						int slot = cfg.optInt("slot");
						String addrs = cfg.optString("addr");
						if (!TextUtils.isEmpty(addrs)) {
							// Addresses in one entry are separated by '|'; "a:80|b:81" gives two
							// servers.
							String[] addr = addrs.split("\\|");
							InKeLog.logInfo(TAG, addrs + " " + addr.length);
							if ((addr != null) && (addr.length != 0)) {
								// A later entry with the same slot replaces the earlier one.
								if (slotAddresses.containsKey(slot)) {
									slotAddresses.remove(slot);
								}
								ArrayList addrList = new ArrayList();
								for (int j = 0; j < addr.length; j++) {
									addrList.add(addr[j]);
								}
								slotAddresses.put(slot, addrList);
							}
						}
					}
				}
				if ((slotAddresses == null) || (slotAddresses.size() == 0)) {
					scheduleRetry();
					return;
				}
			}
			// After a good fetch, connects only if a connection and a slot are still set.
			if ((connection == null) || (slot < 0))
				return;
			connectToSlot();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable e) {
			scheduleRetry();
		}	
	};

	private void checkAndConnect() {
		synchronized (this) {
			if (connection == null) {
				InKeLog.logInfo(TAG, "no socket client");
				return;
			}
			if (slot == -1) {
				InKeLog.logInfo(TAG, "invalid slot");
				return;
			}
			if (forbidden) {
				InKeLog.logInfo(TAG, "forbidConnected");
				return;
			}
			// Nothing to do while already started and online.
			if ((started) && (connection.isOnline())) {
				InKeLog.logInfo(TAG, "already start and isconnected");
				return;
			}
			// addresses older than 30 minutes are fetched again
			if (System.currentTimeMillis() - lastFetchTime > 1800000L) {
				slotAddresses = new HashMap();
			}
			// Missing or stale addresses are fetched first; the reply handler then calls
			// connectToSlot().
			if ((slotAddresses == null) || (slotAddresses.size() == 0)) {
				fetchIpList();
				return;
			}
			connectToSlot();
		}
	}

	/**
	 * Gives the current slot's addresses to the connection and starts it; an unknown slot or an
	 * empty list schedules a retry instead.
	 */
	private void connectToSlot() {
		if ((slotAddresses == null) || (!slotAddresses.containsKey(slot))) {
			scheduleRetry();
			return;
		}
		ArrayList addrList = (ArrayList) slotAddresses.get(slot);
		if ((addrList == null) || (addrList.size() == 0)) {
			scheduleRetry();
			return;
		}
		started = true;
		connection.setServers(addrList);
		connection.start();
	}

	private void fetchIpList() {
		// With no network nothing is fetched, and the retry checks again later.
		if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
			scheduleRetry();
			return;
		}
		// Marked started and stamped before the reply arrives, so another check within 30 minutes
		// reuses the fetched list.
		started = true;
		lastFetchTime = System.currentTimeMillis();
		HttpClientUtil.getWithDns(
				AppUtils.appendSessionKey(ConfigUrl.IP_LIST.getUrl()),
				new IpListHandler());
	}

	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			checkAndConnect();
		}
	};

	private void scheduleRetry() {
		// The first 20 scheduled retries wait 2000 ms. The delay doubles when the count reaches
		// 20, 30, 40 and 50, giving 4000, 8000, 16000 and then 30000 (32000 capped).
		if ((retryAttempts > 10) && (retryAttempts % 10 == 0)) {
			retryDelayMs = (2 * retryDelayMs);
			if (retryDelayMs > 30000) {
				retryDelayMs = 30000;
			}
		}
		InKeLog.logInfo(TAG, "will retry after " + retryDelayMs);
		retryAttempts += 1;
		mainHandler.removeCallbacks(this.retryRunnable);
		mainHandler.postDelayed(this.retryRunnable, this.retryDelayMs);
	}

	/**
	 * Losing the network stops the connection. Otherwise the listener rebuilds the connection if
	 * needed and rejoins the stored room, unless leaveRoom() cleared it.
	 */
	private MessageListener networkListener = new MessageListener() {
		@Override
		public void onMessage(int what, int arg1, int arg2,
				Object obj) {
			if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
				InKeLog.logInfo(TAG, "networkChangeListener:网络不可用");
				InKeLog.logInfo(TAG, "网络断了");
				ConnectionManager.getInstance().stop();
				return;
			}
			if (liveId == null) {
				return;
			}
			if (connection == null) {
				connection = new ChatConnectionImpl(eventListener);
			}
			connection.join(liveId, from);
			checkAndConnect();
		}
	};

	/**
	 * A different slot discards the current connection so the new slot's servers are used.
	 * forbidden is cleared, and join() runs first so the room ids are stored before the first
	 * connect.
	 */
	public void connect(String liveId, int slot, EventCallback listener,String from) {
		if (this.slot != slot) {
			stop();
			connection = new ChatConnectionImpl(listener);
		}
		this.slot = slot;
		this.from = from;
		if (connection == null) {
			connection = new ChatConnectionImpl(listener);
		}
		this.liveId = liveId;
		this.eventListener = listener;
		this.forbidden = false;
		connection.join(liveId, from);
		checkAndConnect();
	}

	public void send(JSONObject json) {
		if (connection != null) {
			connection.send(json);
		}
	}

	public void sendWithAck(JSONObject json, Acknowledge callback) {
		if (connection != null) {
			connection.sendWithAck(json, callback);
		}
	}

	public void leaveRoom() {
		// A null liveId stops network messages from rejoining.
		liveId = null;
		if (connection != null) {
			connection.leaveRoom();
		}
	}

	/**
	 * Called by ChatConnectionImpl when its retry limit is reached; it resets the retry count and
	 * clears the addresses so the list is fetched again.
	 */
	public void restart() {
		InKeLog.logInfo(TAG, "restart!!!");
		retryAttempts = 0;
		synchronized (this) {
			slotAddresses = new HashMap();
		}
		checkAndConnect();
	}

	public void stop() {
		InKeLog.logInfo(TAG, "stop");
		if (connection != null) {
			connection.stop();
		}
		// Without a connection, checkAndConnect() returns early until connect() or a network
		// message creates a new one.
		connection = null;
		started = false;
	}
}

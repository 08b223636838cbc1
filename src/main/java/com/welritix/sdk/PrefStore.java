/*
 * Thin wrapper over one private SharedPreferences file holding activation flags, the session id,
 * start, end and duration, a role id, the last send time and arbitrary string entries. Every write
 * goes through edit() and commit(), so it is written before the setter returns. Getters return a
 * default when a key is absent: false, 0 or null.
 */
package com.welritix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

	private static final String PREFS_NAME = "welritix_file_prefence";
	private static final String KEY_ACTIVED = "actived";
	private static final String KEY_ACTIVE_SENT = "activesent";
	private static final String KEY_SESSION_ID = "td_session_id";
	private static final String KEY_SESSION_START = "td_session_start";
	private static final String KEY_SESSION_END = "td_session_end";
	private static final String KEY_ROLE_ID = "td_role_id";

	private static final String KEY_LAST_SENT_TIME = "LAST_SENT_TIME";

	/**
	 * Read once at class load, so SdkMain.context must be set before any PrefStore method is first
	 * called, or class initialization fails.
	 */
	private static SharedPreferences prefs = SdkMain.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	public static boolean isActiveSent() {
		return prefs.getBoolean(KEY_ACTIVE_SENT, false);
	}

	public static boolean isActivated() {
		return prefs.getBoolean(KEY_ACTIVED, false);
	}

	/**
	 * Unlike the session and string setters, this has no try block, so an exception from the
	 * editor reaches the caller.
	 */
	public static void markActiveSent() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_ACTIVE_SENT, true);
		editor.commit();
	}

	public static String getRoleId() {
		return prefs.getString(KEY_ROLE_ID, null);
	}

	/**
	 * Errors are swallowed, so a failed write is silent; storing null through putString removes
	 * the key.
	 */
	public static void setRoleId(String roleId) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(KEY_ROLE_ID, roleId);
			editor.commit();
		} catch (Throwable e) {
		}
	}

	public static String getSessionId() {
		return prefs.getString(KEY_SESSION_ID, null);
	}

	public static void setSessionId(String sessionId) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(KEY_SESSION_ID, sessionId);
			editor.commit();
		} catch (Throwable e) {
		}
	}

	/**
	 * A value of 0 means no start has been stored.
	 */
	public static long getSessionStart() {
		return prefs.getLong(KEY_SESSION_START, 0);
	}

	public static void setSessionStart(long start) {

		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(KEY_SESSION_START, start);
			editor.commit();
		} catch (Throwable e) {
		}
	}

	public static long getSessionEnd() {
		return prefs.getLong(KEY_SESSION_END, 0);
	}

	public static void setSessionEnd(long end) {

		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(KEY_SESSION_END, end);
			editor.commit();
		} catch (Throwable e) {
		}
	}

	/**
	 * Uses the literal key "duration" rather than one of the constants above.
	 */
	public static void setDuration(int duration) {

		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("duration", duration);
			editor.commit();
		} catch (Throwable e) {
		}
	}

	public static int getDuration() {
		return prefs.getInt("duration", 0);
	}

	public static void markActivated() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_ACTIVED, true);
		editor.commit();
	}

	public static long getLastSentTime() {
		return prefs.getLong(KEY_LAST_SENT_TIME, 0);
	}

	public static void setLastSentTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_SENT_TIME, time);
		editor.commit();
	}

	/**
	 * Writes into the same file as the fixed keys, so passing a key such as "td_session_id" here
	 * replaces the session id.
	 */
	public static void putStringEntry(String key, String val) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, val);
			editor.commit();
		} catch (Throwable e) {
		}
	}

	public static String getStringOrNull(String key) {
		return prefs.getString(key, null);
	}

	/**
	 * Behaves the same as getStringOrNull.
	 */
	public static String getStringValue(String key) {
		return prefs.getString(key, null);
	}
	/**
	 * Behaves the same as putStringEntry, including the silent catch.
	 */
	public static void putString(String key, String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Throwable e) {
		}
	}
}

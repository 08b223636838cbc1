/*
 * Entry points that store the app context or pass records to DataStore, then queue the matching
 * ForwardManager timer.
 */
package com.welritix.sdk;

import android.content.Context;

public class SdkContext {

	public static Context appContext = null;

	public static void requestSend() {
		ForwardManager.scheduleSend();
	}

	public static void init(Context context) {

		// Stored before scheduling, since activation reads appContext one second later on the
		// background thread.
		appContext = context;
		ForwardManager.scheduleActivation();

	}

	public static void recordEvent(String data) {
		DataStore.addData(data);
		ForwardManager.scheduleSendCheck();
	}

	public static void recordLongEvent(String data) {
		DataStore.addData(data);
		ForwardManager.scheduleLongSend();
	}
}

/*
 * Broadcast receiver that ignores the intent's contents and notifies the core manager singleton of
 * each broadcast received.
 */
package com.growingio.android.sdk.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class EventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CoreManager.getInstance().onBroadcastReceived();
    }
}

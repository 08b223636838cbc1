/*
 * Initialises device info, then preferences, then the connection through DeviceHelper for one
 * context, in that order.
 */
package com.tendcloud.tenddata;

import android.content.Context;

final class DeviceInfoTask implements Runnable {
    final Context context;

    DeviceInfoTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        DeviceHelper.initDeviceInfo(this.context);
        DeviceHelper.initPreferences(this.context);
        DeviceHelper.initConnection(this.context);
    }
}

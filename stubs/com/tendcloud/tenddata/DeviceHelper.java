// Stand-in for part of the TalkingData SDK (not served): device facts the SDK gathers once at start.
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.Build;

import java.security.MessageDigest;

final class DeviceHelper {
    static final String TAG = "TDDevice";
    static String model;

    // A MAC address is reported only as its MD5 in hex.
    static String encodeId(String id) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return id;
        }
    }

    static void initDeviceInfo(Context context) {
        model = Build.MANUFACTURER + " " + Build.MODEL;
        Logger.info(TAG, "device " + model);
    }

    static void initPreferences(Context context) {
        PreferenceStore.init(context);
    }

    // The push connection is opened by PushService; here only its settings are written.
    static void initConnection(Context context) {
        PreferenceStore.putGatewayPreferences(context);
    }
}

// Stand-in for part of the WelriTix SDK (not served): the device id it reports (the platform's ANDROID_ID).
package com.welritix.sdk;

import android.content.Context;
import android.provider.Settings;

class DeviceHelper {
    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

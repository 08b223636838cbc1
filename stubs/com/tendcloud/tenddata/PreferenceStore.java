// Stand-in for part of the TalkingData SDK (not served): the SDK's own preferences file; reads give null until it is opened with a context.
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

final class PreferenceStore {
    private static SharedPreferences prefs;

    static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("td_push_preferences", Context.MODE_PRIVATE);
        }
    }

    static String getString(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }

    static void putString(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    // The app's version code, which the push service reports.
    static void putCodePreferences(Context context) {
        init(context);
        try {
            putString("app_version_code", String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("version code", e);
        }
    }

    // The package the push gateway answers to.
    static void putGatewayPreferences(Context context) {
        init(context);
        putString("gateway_package", context.getPackageName());
    }
}

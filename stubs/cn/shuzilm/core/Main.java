// Stand-in for the shuzilm device-id SDK (not served): gives the device an id once, a random UUID,
// and writes it where the SDK does, "device_id" in the "<package>_dna" preferences.
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Main {
    public static void go(Context context, String channel, String custom) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_dna", Context.MODE_PRIVATE);
        if (prefs.getString("device_id", "").length() == 0) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
    }
}

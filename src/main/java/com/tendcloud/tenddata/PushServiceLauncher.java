/*
 * Starts and stops PushService through explicit intents and stores code and gateway preferences
 * before each start. Failures are logged, not thrown.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.Intent;

import com.apptalkingdata.push.service.PushService;

public class PushServiceLauncher {

    private static String tag = PushServiceLauncher.class.getName();

    /**
     * A non-empty str reaches the service as the "service-cmd" extra. Otherwise the intent carries
     * no command.
     */
    public static void startPushService(Context context, String str) {
        try {
            PreferenceStore.putCodePreferences(context);
            PreferenceStore.putGatewayPreferences(context);
            Intent intent = new Intent(context, PushService.class);
            if (!StringUtils.isEmpty(str)) {
                intent.putExtra("service-cmd", str);
            }
            context.startService(intent);
        } catch (Throwable e) {
            Logger.warn(tag, "start service err" + e.toString());
        }
    }

    public static void stop(Context context) {
        try {
            context.stopService(new Intent(context, PushService.class));
        } catch (Throwable e) {
            Logger.warn(tag, "start service err" + e.toString());
        }
    }
}

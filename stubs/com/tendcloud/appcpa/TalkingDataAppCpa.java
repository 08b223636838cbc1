// Stand-in for the TalkingData ad-tracking SDK (not served): no tracking server here; calls are logged
// unless verbose logging was turned off.
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {
    private static final String TAG = "TalkingDataAppCpa";
    private static boolean verbose = true;

    public static void init(Context context, String appId, String channel) {
        log("init " + appId + " channel " + channel);
    }

    public static void setVerboseLogDisable() {
        verbose = false;
    }

    public static void onPay(String account, String orderId, int amount, String currency, String payType) {
        log("pay " + account + " " + orderId + " " + amount + " " + currency + " " + payType);
    }

    public static void onOrderPaySucc(String account, String orderId, int amount, String currency, String payType) {
        log("paid " + account + " " + orderId + " " + amount + " " + currency + " " + payType);
    }

    private static void log(String message) {
        if (verbose) {
            Log.i(TAG, message);
        }
    }
}

/*
 * Sorts the device's current connection into one of five class codes: unknown when nothing is
 * connected, Wi-Fi for any connected non-mobile network, and 2G, 3G or 4G from the mobile subtype.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network class the sender tunes its bit rate to.
 */
public class NetworkUtil {
    /**
     * Plain int codes, ordered from no connection up to the fastest mobile class, so a caller can
     * compare them numerically.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_WIFI = 1;
    public static final int NETWORK_CLASS_2G = 2;
    public static final int NETWORK_CLASS_3G = 3;
    public static final int NETWORK_CLASS_4G = 4;

    public static int getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_CLASS_UNKNOWN;
        }
        // Ethernet or any other connected non-mobile type also counts as Wi-Fi here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_CLASS_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // 5G (NR) shares the 4G class, since there is no higher code.
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_4G;
            // Every mobile subtype not listed above, including UMTS, HSPA and unknown ones, falls
            // into 3G.
            default:
                return NETWORK_CLASS_3G;
        }
    }
}

/*
 * Reports the device's current connection by reading the active NetworkInfo from the system
 * ConnectivityManager each time it is asked, with nothing cached. getNetworkType maps that info to
 * an AppConfig2 network constant, and the type comparisons and the text name are built on it.
 * getNetworkMode checks only whether the network is connected. encode gzips a byte array for log
 * uploads.
 */
package com.quavatro.ingkee.common.util.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.config.AppConfig2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * The current network: available or not, its type (AppConfig2.network* constants) and name, and
 * the codec for log bodies.
 */
public class Network {

    public enum NetworkMode {
        NO_AVAILABLE_NETWORK, NET_WORK_OK
    }

    /**
     * Null when the service is missing or no network is active; every caller treats null as no
     * network.
     */
    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static NetworkMode getNetworkMode() {
        NetworkInfo info = activeInfo(InKeApplication.getInstance());
        return info != null && info.isConnected() ? NetworkMode.NET_WORK_OK : NetworkMode.NO_AVAILABLE_NETWORK;
    }

    /**
     * One of AppConfig2.networkNone, networkWifi, network2G, network3G, network4G; an unknown
     * mobile class counts as 3G.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is active but not connected also reports networkNone.
        if (info == null || !info.isConnected()) {
            return AppConfig2.networkNone;
        }
        // Any non-mobile type, such as ethernet, is reported as wifi.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return AppConfig2.networkWifi;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return AppConfig2.network2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return AppConfig2.network4G;
            // Unlisted subtypes, such as UMTS or HSPA, and any newer subtype fall here and read as
            // 3G.
            default:
                return AppConfig2.network3G;
        }
    }

    /**
     * Each call does a fresh lookup on the application context.
     */
    public static boolean isNetworkType(int type) {
        return getNetworkType(InKeApplication.getInstance()) == type;
    }

    public static boolean isNetwork2G(Context context) {
        return getNetworkType(context) == AppConfig2.network2G;
    }

    /**
     * The name sent as the conn parameter: none, wifi, 2g, 3g or 4g.
     */
    public static String getConnectionType(Context context) {
        // Example: an LTE connection gives network4G here, so "4g" is returned; networkNone falls
        // to the default and gives "none".
        switch (getNetworkType(context)) {
            case AppConfig2.networkWifi:
                return "wifi";
            case AppConfig2.network2G:
                return "2g";
            case AppConfig2.network3G:
                return "3g";
            case AppConfig2.network4G:
                return "4g";
            default:
                return "none";
        }
    }

    public static String getNetType(Context context) {
        return getConnectionType(context);
    }

    /**
     * Log upload body: the records gzip-compressed.
     */
    public static byte[] encode(byte[] content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Closing the gzip stream writes its trailer, so the bytes are read only after close;
            // an IOException is rethrown unchecked.
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(content);
            gzip.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}

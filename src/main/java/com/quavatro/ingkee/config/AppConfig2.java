package com.quavatro.ingkee.config;

import android.content.Context;
import android.os.Build;

import com.quavatro.ingkee.InKeApplication;

/**
 * Device and runtime state read by requests and screens. DeviceInfo fills the telephony fields
 * at start; ShuzilmManager replaces deviceId once it has one.
 */
public class AppConfig2 {

    /** Network types as Network.getNetworkType reports them. */
    public static final int networkNone = 0;
    public static final int networkWifi = 1;
    public static final int network2G = 2;
    public static final int network3G = 3;
    public static final int network4G = 4;

    public static Context appContext = InKeApplication.getInstance();

    public static boolean isEmulator = false;
    /** Set while the app is closing; the main page finishes at once then. */
    public static boolean isExiting = false;
    public static boolean headsetPlugged = false;
    public static boolean initialized = false;

    /** Device model sent as ua (spaces are removed there). */
    public static String userAgent = Build.MANUFACTURER + Build.MODEL;
    public static String deviceId = "";
    public static String imei = "";
    public static String imsi = "";
    public static String iccid = "";
    public static String smId = "";
    public static String smid = "";
    public static String line1Number = "";
    public static String carrier = "";
    public static String carrierName = "";
    public static String operatorCode = "";
    public static String countryCode = "";
    public static String isoCountryCode = "";
    public static String mobileCountryCode = "";
    public static String mobileNetCode = "";
    public static String mobileNetworkCode = "";
    public static String deviceModel = "";
    public static String serialNumber = "";
    public static String location = "";
    public static String cellLocation = "";
    public static int networkType = networkNone;
}

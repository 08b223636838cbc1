/*
 * Gathers device, SIM, network and location details and stores them in static fields of
 * AppConfig2, mostly through initPhoneSettings. That method reads the telephony values, tries
 * several serial-number sources in turn, normalizes the line number, and then fills in model,
 * serial, network type, location strings and smid. Most lookups catch their own failures and
 * substitute an empty or placeholder value, so one missing service or permission does not stop the
 * rest. The context comes from InKeApplication.getInstance(), and most methods do nothing useful
 * until it is non-null. The API-level helpers choose code paths from Build.VERSION.SDK_INT.
 */
package com.quavatro.ingkee.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.v1.core.logic.ShuzilmManager;
import com.netease.a.a;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DeviceInfo {
    public static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * Set only by initPhoneSettings; it stays empty until that method runs.
     */
    public static String phoneNumber = "";

    public static long lastUpdateTime = 0;
    /**
     * The interval is 1000 * 60 * 15 = 900,000, which is fifteen minutes when read as
     * milliseconds.
     */
    public static long updateInterval = 1000 * 60 * 15;

    /**
     * Returns true only when all of these hold: the application exists, a location manager is
     * available, at least one enabled provider matches a default Criteria, and the GPS provider
     * itself is enabled.
     */
    public static boolean isGpsEnabled() {
        if (InKeApplication.getInstance() != null) {
            LocationManager lm = (LocationManager) InKeApplication.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm == null)
                return false;
            String provider = lm.getBestProvider(new Criteria(), true);
            if (provider == null)
                return false;
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    /**
     * Removes the +86 prefix in place. A 14-character value of +86 followed by 11 more characters
     * becomes those last 11 characters through substring(3). Other lengths or prefixes are left
     * untouched, and so are null or empty values.
     */
    public static void stripCountryCode() {
        String line1Number = AppConfig2.line1Number;
        if (StringUtils.isEmpty(line1Number)) return;
        if (line1Number.length() == 14 && line1Number.startsWith("+86")) {
            AppConfig2.line1Number = line1Number.substring(3);
        }
    }

    /**
     * Tries three sources in order and returns the first non-empty one: Build.SERIAL (only on
     * Honeycomb or later), then the ro.serialno system property read by reflection, then the
     * Serial line of /proc/cpuinfo. Any exception escaping the chain is swallowed, and whatever
     * was found so far is returned, which may be null.
     */
    public static String getDeviceSerial() {
        String serial = null;

        try {
            if (DeviceInfo.isHoneycombOrLater()) {
                serial = getBuildSerial();
                if (!StringUtils.isEmpty(serial)) {
                    return serial;
                }
            }
            // If the serial is still blank, try using reflection to look up the
            // system serial number
            if (StringUtils.isEmpty(serial)) {
                serial = getSystemSerial();
                if (!StringUtils.isEmpty(serial))
                    return serial;
            }

            if (StringUtils.isEmpty(serial)) {
                // readCpuSerial does not return null; it yields its fixed default string when no
                // Serial line is found.
                serial = readCpuSerial();
            }

        } catch (Exception e) {
        }

        return serial;
    }

    public static String getBuildSerial() {
        return Build.SERIAL;
    }

    /**
     * android.os.SystemProperties is a hidden platform class, so it is reached by reflection. The
     * Class object passed as the receiver is ignored because get is static. Any failure, including
     * a missing class or method, returns null.
     */
    private static String getSystemSerial() {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");

            Method getter = clazz.getMethod("get", String.class);

            return (String) getter.invoke(clazz, "ro.serialno");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs cat /proc/cpuinfo and scans at most 99 lines (i from 1 to 99) for the first line
     * containing Serial. It returns the trimmed text after that line's first colon, so "Serial :
     * abc" yields abc; a line with no colon keeps its whole text because indexOf returns -1. The
     * default string is returned when the stream ends first, when nothing matches, or when the
     * process cannot be started.
     */
    public static String readCpuSerial() {
        String serial = "0000000000000000";
        Process proc = null;
        LineNumberReader in = null;
        try {
            proc = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            in = new LineNumberReader(
                    new InputStreamReader(proc.getInputStream()));
            String line;
            for (int i = 1; i < 100; i++) {
                line = in.readLine();
                if (line == null) {
                    break;
                } else if (line.indexOf("Serial") > -1) {
                    serial = line.substring(line.indexOf(":") + 1,
                            line.length()).trim();
                    break;
                }
            }
        } catch (IOException ex) {
        } finally {
            // Closing the reader and destroying the process run on every path, so the child
            // process and its pipe are released even after an early break.
            AppUtils2.close(in);
            if (proc != null) {
                proc.destroy();
            }
        }
        return serial;
    }

    /**
     * Reads /sys/class/switch/h2w/state and returns true only when its trimmed content parses to
     * 1. A missing file returns false. So does an empty read, where len of -1 makes the String
     * constructor throw. Non-numeric content is caught and also yields false.
     */
    public static boolean isHeadsetPlugged() {
        FileReader fr = null;
        try {
            fr = new FileReader("/sys/class/switch/h2w/state");
            char[] buff = new char[1024];
            int len = fr.read(buff, 0, buff.length);
            String str = new String(buff, 0, len);
            int state = Integer.valueOf(str.trim());
            InKeLog.logInfo("headSet", "is useing handSet >>" + (state == 1));
            return 1 == state;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * 17 is the API level of Jelly Bean MR1, written as a literal instead of the named constant.
     */
    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= 17;
    }

    /**
     * Fills AppConfig2 with device and SIM identifiers. It must run after the application instance
     * exists; otherwise it returns immediately and leaves every field as it was.
     */
    public static void initPhoneSettings() {
        InKeLog.logInfo(TAG, "initPhoneSetting:IngkeeApplication:" + InKeApplication.getInstance());
        if (InKeApplication.getInstance() == null) return;

        // Get the manager for the device's telephony service.
        TelephonyManager telephone = (TelephonyManager) InKeApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = telephone.getDeviceId();  // Get the device's IMEI.
            String imsi = telephone.getSubscriberId();  // Get the device's IMSI.
            String iccid = telephone.getSimSerialNumber();
            String carrierName = a.c(InKeApplication.getInstance());
            String countryCode = telephone.getNetworkCountryIso();
            String mobileCountryCode = "";
            String mobileNetworkCode = "";

            String networkOperator = telephone.getNetworkOperator();
            // The network operator string is the country code followed by the network code. For
            // 46000, the first three characters 460 become the country code and the rest, 00, the
            // network code. A 4-character value sets only the country code, and 3 or fewer
            // characters set neither, so the placeholders below take over.
            if (!TextUtils.isEmpty(networkOperator)) {
                if (networkOperator.length() > 3) {
                    mobileCountryCode = networkOperator.substring(0, 3);
                    if (networkOperator.length() >= 5) {
                        mobileNetworkCode = networkOperator.substring(3);
                    }
                }
            }

            InKeLog.logInfo(TAG, "initPhoneSetting:imei:" + imei + "imsi:" + imsi + "iccid:" + iccid);
            // Nulls become empty strings. deviceId starts as the IMEI and is replaced by
            // Build.SERIAL below when it is empty.
            AppConfig2.imei = imei == null ? "" : imei;
            AppConfig2.imsi = imsi == null ? "" : imsi;
            AppConfig2.iccid = iccid == null ? "" : iccid;
            AppConfig2.deviceId = imei == null ? "" : imei;
            // Empty values get fixed placeholder text, so these four fields are non-empty after a
            // successful pass.
            AppConfig2.carrierName = TextUtils.isEmpty(carrierName) ? "未知运营商" : carrierName;
            AppConfig2.countryCode = TextUtils.isEmpty(countryCode) ? "未知CountryCode" : countryCode;
            AppConfig2.mobileCountryCode = TextUtils.isEmpty(mobileCountryCode) ? "未知mobilCountryCode" : mobileCountryCode;
            AppConfig2.mobileNetworkCode = TextUtils.isEmpty(mobileNetworkCode) ? "未知mobilNetCode" : mobileNetworkCode;

            // Fall back to the build serial when no IMEI is available
            if (TextUtils.isEmpty(AppConfig2.deviceId)) {
                AppConfig2.deviceId = android.os.Build.SERIAL;
            }
        } catch (Throwable re) {
            re.printStackTrace();
        }
        // The line number is read only when a SIM is present. Afterwards a null result becomes an
        // empty string, so AppConfig2.line1Number and phoneNumber are not left null.
        if (TelephonyManager.SIM_STATE_ABSENT != telephone.getSimState()) {
            try {
                AppConfig2.line1Number = telephone.getLine1Number(); // Get the phone line1.
                InKeLog.logInfo(TAG, "get phone line1:>>" + AppConfig2.line1Number);
                AppConfig2.line1Number = StringUtils.normalize(AppConfig2.line1Number);
            } catch (Throwable r) {
                r.printStackTrace();
            }

            if (AppConfig2.line1Number == null) {
                AppConfig2.line1Number = "";
            }
        } else {
            AppConfig2.line1Number = "";
        }
        // phoneNumber is copied before stripCountryCode runs, so it may still carry +86 while
        // AppConfig2.line1Number loses it.
        phoneNumber = AppConfig2.line1Number;
        stripCountryCode();
        AppConfig2.deviceModel = Build.MANUFACTURER + Build.MODEL; // Get the device's manufacturer and model.
        AppConfig2.serialNumber = DeviceInfo.getDeviceSerial();
        InKeLog.logInfo(TAG, "test phont set>getSerialNumber>>" + DeviceInfo.getDeviceSerial());
        AppConfig2.networkType = Network.getNetworkType(InKeApplication.getInstance()); // Get the device connection type.
        // markConfigInitialized sets AppConfig2.initialized itself and returns the same value, so
        // this assignment only repeats it.
        AppConfig2.initialized = markConfigInitialized(); // Mark the settings as initialized.
        AppConfig2.location = getLastKnownLocationString(); // Get current location.
        AppConfig2.cellLocation = String.valueOf(getCellLocationString()); // Get current cell location.

        AppConfig2.smid = ShuzilmManager.getSmid();
        InKeLog.logInfo(TAG, "test phont set>smid>>" + AppConfig2.smid);
    }

    /**
     * Returns an empty string when there is no application, no cell location, an unrecognized cell
     * type, or an exception. Otherwise it formats two numbers from the GSM or CDMA location as
     * latitude:X,longitude:Y.
     */
    private static String getCellLocationString() {

        String cellLocationString = "";
        if (InKeApplication.getInstance() != null) {
            try {
                TelephonyManager telephoneManager = (TelephonyManager) InKeApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                CellLocation cellLocation = telephoneManager.getCellLocation();
                if (cellLocation == null) {
                    return cellLocationString;
                }

                if (cellLocation instanceof GsmCellLocation) {
                    cellLocationString = "latitude:".concat(String.valueOf(((GsmCellLocation) cellLocation).getCid())).concat(",longitude:").concat(String.valueOf(((GsmCellLocation) cellLocation).getLac()));

                } else if (cellLocation instanceof CdmaCellLocation) {
                    cellLocationString = "latitude:".concat(String.valueOf(((CdmaCellLocation) cellLocation).getBaseStationLatitude())).concat(",longitude:").concat(String.valueOf(((CdmaCellLocation) cellLocation).getBaseStationLongitude()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cellLocationString;

    }

    /**
     * Asks for the best enabled provider under a fine-accuracy, low-power, cost-allowed criteria
     * and formats that provider's last known fix as latitude:X,longitude:Y. No new fix is
     * requested, so the result can be stale. A single space is returned when there is no
     * application, manager, provider or cached fix, or when the lookup throws.
     */
    private static String getLastKnownLocationString() {
        String latitude = " ";
        if (InKeApplication.getInstance() != null) {
            LocationManager lm = (LocationManager) InKeApplication.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            if (lm != null) {
                String provider = lm.getBestProvider(criteria, true);
                if (provider != null) {
                    try {
                        Location loc = lm.getLastKnownLocation(provider);
                        if (loc == null) {
                            return latitude;
                        }
                        latitude = "latitude:".concat(String.valueOf(loc.getLatitude())).concat(",longitude:").concat(String.valueOf(loc.getLongitude()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return latitude;
    }

    /**
     * Sets AppConfig2.initialized and returns true only when the application instance exists;
     * otherwise it returns false and leaves the flag unchanged.
     */
    private static boolean markConfigInitialized() {
        if (InKeApplication.getInstance() != null) {
            AppConfig2.initialized = true;
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Produces a device identifier by trying sources in a fixed order and returning the first
 * non-empty one. The sources are a getDeviceId method of another SDK class loaded by reflection,
 * then the Wi-Fi MAC address, then a value stored in PreferenceStore, and last a fresh random
 * value saved there so later lookups reuse it. A failing source is logged and skipped, and the
 * Callable form lets the lookup run on an executor.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

final class DeviceIdLoader implements Callable {
    final Context context;

    DeviceIdLoader(Context context) {
        this.context = context;
    }

    public String resolveDeviceId() {
        String deviceId = null;
        try {
            Class<?> sdkClass = Class.forName("com.welritix.sdk.WelriTixSDK");
            Method method = sdkClass.getMethod("getDeviceId", new Class[]{Context.class});
            // The reflected class needs a public no-argument constructor, and a null result makes
            // toString throw. The catch turns both cases into a fall-through to the MAC address.
            deviceId = method.invoke(sdkClass.newInstance(), new Object[]{this.context}).toString();
            Logger.info("PushUtil", "TCAgent getDeviceId " + deviceId);
            if (!StringUtils.isEmpty(deviceId))
                return deviceId;
        } catch (Throwable th) {
            Logger.info(DeviceHelper.TAG, "Error getDeviceId from TCAgent" + th);
        }

        // mac address
        try {
            String macAddress = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
            // The fixed placeholder is rejected like an empty value, since Android reports it when
            // the real address is hidden.
            if (!StringUtils.isEmpty(macAddress) && !"02:00:00:00:00:00".equals(macAddress)) {
                return ":m:" + DeviceHelper.encodeId(macAddress);
            }
        } catch (Throwable th) {
            Logger.info(DeviceHelper.TAG, "Error mac address" + th);
        }

        // sd file
        try {
            deviceId = PreferenceStore.getString("mpush_uuid_preferences_file");
            if (!StringUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Throwable th) {
            Logger.info(DeviceHelper.TAG, "Error sd file" + th);
        }

        // secure random
        try {
            // The ':r:' prefix marks a generated id, as ':m:' marks a MAC-derived one. The value
            // is the current millisecond time followed by 64 random bits in hex.
            deviceId = ":r:" + System.currentTimeMillis() + new BigInteger(64, new SecureRandom()).toString(16);
            PreferenceStore.putString("mpush_uuid_preferences_file", deviceId);
            return deviceId;
        } catch (Throwable th) {
            Logger.info(DeviceHelper.TAG, "Error secure random" + th);
        }
        return deviceId;
    }

    @Override
    public Object call() {
        return resolveDeviceId();
    }
}

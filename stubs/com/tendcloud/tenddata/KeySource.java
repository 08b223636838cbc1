// Stand-in for part of the TalkingData SDK (not served): where the AES key is derived from: a system property of the device.
package com.tendcloud.tenddata;

final class KeySource {
    static final String SOURCE = "ro.serialno";

    static String fetch(String property) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, property);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

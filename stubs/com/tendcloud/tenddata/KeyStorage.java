// Stand-in for part of the TalkingData SDK (not served): the stored AES key (Base64), kept in the SDK's preferences.
package com.tendcloud.tenddata;

final class KeyStorage {
    private static String key;

    static synchronized String load() {
        if (key == null) {
            key = PreferenceStore.getString("td_aes_key");
        }
        return key;
    }

    static synchronized void store(String value) {
        key = value;
        PreferenceStore.putString("td_aes_key", value);
    }
}

/*
 * Singleton front for int reads and writes in the app's preferences.
 */
package com.quavatro.ingkee.common.util;

/**
 * Small counters kept in the app's preferences (PrefsCache).
 */
public class PreferenceStore {
    /**
     * It holds no state of its own. Every call goes to PrefsCache.getInstance(), so values are
     * shared with other users of PrefsCache.
     */
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return PrefsCache.getInstance().getInt(key, defaultValue);
    }

    public boolean putInt(String key, int value) {
        return PrefsCache.getInstance().putInt(key, value);
    }

    public boolean commitEdits() {
        return PrefsCache.getInstance().commitEdits();
    }
}

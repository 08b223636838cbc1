/*
 * Declares reading an int, setting a flag and reading a string with a default.
 */
package com.quavatro.ingkee.model.home;

public interface PreferenceStore {
    int getStoredInt();
    void setStoredFlag(boolean value);
    String getStoredString(String key, String defaultValue);
}

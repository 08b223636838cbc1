// Stand-in for the GrowingIO settings (not served): session length and the cached hybrid script's date.
package com.growingio.android.sdk.collection;

public class GConfig {
    public static boolean DEBUG = false;
    public static String appVersion = "";
    private static final GConfig INSTANCE = new GConfig();
    private long vdsJsLastModified;

    public static GConfig getInstance() {
        return INSTANCE;
    }

    // A session ends after 30 s in the background.
    public long getSessionInterval() {
        return 30 * 1000L;
    }

    public long getVdsJsLastModified() {
        return vdsJsLastModified;
    }

    public void setVdsJsLastModified(long time) {
        vdsJsLastModified = time;
    }
}

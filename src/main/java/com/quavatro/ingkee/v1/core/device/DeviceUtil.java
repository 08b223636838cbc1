package com.quavatro.ingkee.v1.core.device;

import android.content.Context;
import android.os.Environment;

/**
 * Device facts read through the application context given to init at start-up.
 */
public class DeviceUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The current display height in pixels.
     */
    public static int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Where the app keeps its files: the external storage when it is mounted, else the app's
     * private files directory. No trailing separator.
     */
    public static String getStorageRoot() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return appContext.getFilesDir().getAbsolutePath();
    }
}

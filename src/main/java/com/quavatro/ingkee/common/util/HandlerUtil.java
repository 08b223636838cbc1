package com.quavatro.ingkee.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main looper, for work a receiver hands to the UI thread.
 */
public class HandlerUtil {
    public static Handler handler = new Handler(Looper.getMainLooper());
}

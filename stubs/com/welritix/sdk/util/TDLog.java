// Stand-in for part of the WelriTix SDK (not served): its log helper.
package com.welritix.sdk.util;

import android.util.Log;

public class TDLog {
    public static void i(String message) {
        Log.i("TDLog", message);
    }

    public static void e(String message) {
        Log.e("TDLog", message);
    }
}

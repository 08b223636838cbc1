// Stand-in for part of the TalkingData SDK (not served): tagged logging, on when TCAgent.LOG_ON is set.
package com.tendcloud.tenddata;

import android.util.Log;

final class Logger {
    static void info(String tag, String message) {
        if (TCAgent.LOG_ON) {
            Log.i(tag, message);
        }
    }

    static void warn(String tag, String message) {
        if (TCAgent.LOG_ON) {
            Log.w(tag, message);
        }
    }
}

// Stand-in for part of the TalkingData SDK (not served): the SDK's worker thread, whose handler is the fragment's MetricsHandler.
package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.HandlerThread;

final class HandlerProvider {
    private static Handler handler;

    static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TDMetrics");
            thread.start();
            handler = new MetricsHandler(thread.getLooper());
        }
        return handler;
    }
}

/*
 * Holds process-wide session state in static fields: an id, a start time and the last seen circle
 * state. refreshSession replaces the id when the configured interval has elapsed, the circle
 * enable state flipped, or the core manager asked for a new session; resetSessionTime moves the
 * start forward without changing the id.
 */
package com.growingio.android.sdk.collection;

import android.support.annotation.UiThread;

import com.growingio.android.sdk.circle.CircleManager;

import java.util.UUID;

public class SessionManager {

    private static long sessionStartTime = -1L;
    private static UUID sessionId = UUID.randomUUID();
    private static boolean lastCircleEnabled = false;

    public static String getSessionId() {
        return sessionId.toString();
    }

    @UiThread
    static boolean refreshSession() {
        CoreManager coreManager = CoreManager.getInstance();
        boolean needRefresh = false;

        // Example: interval 30000 ms, start 1000, a call at 31001 refreshes. Because ||
        // short-circuits, isCircleStateChanged runs, and records the new state, only when the time
        // test fails.
        if (System.currentTimeMillis() > (sessionStartTime + GConfig.getInstance().getSessionInterval()) ||
                isCircleStateChanged() || coreManager.shouldStartNewSession()) {
            needRefresh = true;
            sessionStartTime = System.currentTimeMillis();
            sessionId = UUID.randomUUID();
            coreManager.setShouldStartNewSession(false);
        }

        return needRefresh;
    }

    /**
     * Reports a flip since the previous call and stores the current value, so each flip is
     * reported once.
     */
    static boolean isCircleStateChanged() {
        boolean currentEnabled = CircleManager.getInstance().isEnabled();
        boolean result = lastCircleEnabled != currentEnabled;
        lastCircleEnabled = currentEnabled;
        return result;
    }

    @UiThread
    static void resetSessionTime() {
        SessionManager.sessionStartTime = System.currentTimeMillis();
    }
}

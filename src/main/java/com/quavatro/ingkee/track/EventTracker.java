package com.quavatro.ingkee.track;

import com.quavatro.ingkee.message.MessageCenter;

/**
 * Reports outcomes (e.g. share results, 50001) to whoever listens on the message center.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void trackEvent(int what, int arg1, int arg2, Object obj) {
        MessageCenter.getInstance().sendMessage(what, arg1, arg2, obj);
    }
}

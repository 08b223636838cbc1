package com.quavatro.ingkee.event;

import com.quavatro.ingkee.message.MessageCenter;

/**
 * Another name callers use for the app's message bus; it is MessageCenter itself, so a message
 * dispatched here reaches the MessageCenter listeners of its id.
 */
public final class EventManager {

    private EventManager() {
    }

    public static MessageCenter getInstance() {
        return MessageCenter.getInstance();
    }
}

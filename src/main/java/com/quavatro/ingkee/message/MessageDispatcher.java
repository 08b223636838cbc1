package com.quavatro.ingkee.message;

/**
 * Another name callers use for the app's message bus; it is MessageCenter itself.
 */
public final class MessageDispatcher {

    private MessageDispatcher() {
    }

    public static MessageCenter getInstance() {
        return MessageCenter.getInstance();
    }
}

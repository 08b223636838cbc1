package com.quavatro.ingkee.event;

/**
 * A room server notice: type names it (SECRET_FORCE_OUT, SESSION_EXPIRE) and data is the message
 * that came with it.
 */
public class MessageEvent {

    public final String type;
    public final String data;

    public MessageEvent(String type, String data) {
        this.type = type;
        this.data = data;
    }
}

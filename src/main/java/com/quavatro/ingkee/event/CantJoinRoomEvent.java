package com.quavatro.ingkee.event;

/**
 * Room membership event; the type is one of CANT_JOIN_ROOM, ADD_USER or DEL_USER.
 */
public class CantJoinRoomEvent {

    private final String type;

    public CantJoinRoomEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getEventType() {
        return type;
    }
}

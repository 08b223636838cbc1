package com.quavatro.ingkee.event;

/**
 * The anchor's room controls were shown (true) or hidden (false).
 */
public class RoomVisibilityEvent {

    public final boolean visible;

    public RoomVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}

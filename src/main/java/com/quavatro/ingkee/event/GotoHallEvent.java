package com.quavatro.ingkee.event;

/**
 * Switches the main page: type 0 shows the hall, 1 the personal center.
 */
public class GotoHallEvent {

    public final int type;

    public GotoHallEvent(int type) {
        this.type = type;
    }
}

package com.quavatro.ingkee.event;

/**
 * Asks the room screen to turn: orientation 1 is landscape, 0 portrait.
 */
public class OrientationEvent {

    public final int orientation;

    public OrientationEvent(int orientation) {
        this.orientation = orientation;
    }

    public boolean isLandscape() {
        return orientation == 1;
    }
}

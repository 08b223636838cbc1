package com.quavatro.ingkee.event;

/**
 * Posted from the landscape room view when it leaves landscape. It is an OrientationEvent, so the
 * room screen's OrientationEvent subscriber turns back to portrait.
 */
public class ScreenOrientationEvent extends OrientationEvent {

    public ScreenOrientationEvent(int orientation) {
        super(orientation);
    }
}

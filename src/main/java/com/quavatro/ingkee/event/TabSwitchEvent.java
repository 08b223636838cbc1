package com.quavatro.ingkee.event;

/**
 * Selects a hall tab: 0 follow, 1 hot, 2 new; 3 means the hall tab was tapped again.
 */
public class TabSwitchEvent {

    public final int index;

    public TabSwitchEvent(int index) {
        this.index = index;
    }
}

package com.quavatro.ingkee.event;

/**
 * The room's gold count changed; goldCount is the new value to show.
 */
public class GoldChangeEvent {

    public final int goldCount;

    public GoldChangeEvent(int goldCount) {
        this.goldCount = goldCount;
    }
}

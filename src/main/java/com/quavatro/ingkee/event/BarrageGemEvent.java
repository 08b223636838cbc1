package com.quavatro.ingkee.event;

/**
 * The barrage price the room sent on join.
 */
public class BarrageGemEvent {

    private final int gemCount;

    public BarrageGemEvent(int gemCount) {
        this.gemCount = gemCount;
    }

    public int getGemCount() {
        return gemCount;
    }
}

package com.quavatro.ingkee.event;

/**
 * EventBus event telling the barrage view that a row may have come free, so waiting barrages
 * get another chance to be shown.
 */
public class BarrageEvent {
}

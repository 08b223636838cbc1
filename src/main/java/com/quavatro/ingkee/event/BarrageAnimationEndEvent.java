package com.quavatro.ingkee.event;

/**
 * Posted when one barrage has finished crossing the screen. It is a BarrageEvent, so the barrage
 * view's BarrageEvent subscriber receives it and dispatches the next waiting barrage.
 */
public class BarrageAnimationEndEvent extends BarrageEvent {
}

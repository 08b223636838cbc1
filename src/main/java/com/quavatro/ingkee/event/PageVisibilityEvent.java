package com.quavatro.ingkee.event;

/**
 * The main page was resumed (state 1) or paused (state 0).
 */
public class PageVisibilityEvent {

    public int state;
}

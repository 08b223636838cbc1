package com.quavatro.ingkee.event;

/**
 * The main page switched fragments: index 0 is the hall, 1 the personal center. state carries the
 * same value for views that read it as their own visibility.
 */
public class ShowFragmentEvent {

    public final int index;
    public final int state;

    public ShowFragmentEvent(int index) {
        this.index = index;
        this.state = index;
    }
}

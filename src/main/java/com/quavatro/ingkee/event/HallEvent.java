package com.quavatro.ingkee.event;

/**
 * Hall list event handed on to the hot list presenter.
 */
public class HallEvent {
}

package com.quavatro.ingkee.event;

/**
 * Asks the hot list to start a pull-down refresh.
 */
public class HallRefreshEvent {
}

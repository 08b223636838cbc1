package com.quavatro.ingkee.event;

/**
 * Asks the main page to slide its tab bar out of the way.
 */
public class ExpandEvent {
}

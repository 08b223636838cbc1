package com.quavatro.ingkee.event;

/**
 * Asks the main page to slide its tab bar back in.
 */
public class CollapseEvent {
}

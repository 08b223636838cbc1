package com.quavatro.ingkee.event;

/**
 * Extra argument of HallListLoader.loadHallListWithCallback: what a caller hands in along with
 * the result callback when it loads the hall list with its own parameters.
 */
public interface HallFileCallback {
}

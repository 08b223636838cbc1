package com.quavatro.ingkee.param;

import com.quavatro.ingkee.event.HallFileCallback;

/**
 * Parameters for loading the hall list, passed to HallListLoader.loadHallListWithCallback.
 */
public class HallListParam implements HallFileCallback {
}

package com.quavatro.ingkee.v1.core.data;

import com.quavatro.ingkee.InKeApplication;

/**
 * Device facts shared by the room screens.
 */
public class DataCenter {

    /**
     * The current display width in pixels.
     */
    public static int getDeviceWidth() {
        return InKeApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}

// Stand-in for the GrowingIO screen size helper (not served).
package com.growingio.android.sdk.circle;

import android.content.res.Resources;

class ScreenInfo {
    static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

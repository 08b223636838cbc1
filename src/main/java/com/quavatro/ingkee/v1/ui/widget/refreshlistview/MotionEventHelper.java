package com.quavatro.ingkee.v1.ui.widget.refreshlistview;

import android.view.MotionEvent;

/**
 * Pointer lookups that tolerate a pointer that is gone: an unknown id gives index -1, and
 * reading at -1 falls back to the primary pointer.
 */
public class MotionEventHelper {
    private MotionEventHelper() {
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        if (pointerIndex < 0 || pointerIndex >= event.getPointerCount()) {
            return event.getY();
        }
        return event.getY(pointerIndex);
    }
}

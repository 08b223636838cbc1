/*
 * Builds a GestureDetectorCompat in onShow around an inner listener that only logs gesture
 * callbacks. Each listener callback that returns a boolean returns false, so the detector never
 * treats a gesture as consumed.
 */
package com.quavatro.ingkee.ui.main.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;

public class HomeHallGestureView extends IngKeeBaseView {
    private static final String TAG = HomeHallGestureView.class.getSimpleName();
    final private int longPressTimeout = 1000;
    private GestureDetectorCompat gestureDetector;
    private float flingThreshold = 20;
    private boolean gestureEnabled = true;

    public HomeHallGestureView(Context context) {
        super(context);
    }

    public HomeHallGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The detector is created only here, so it is null until the view has been shown.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
    }

    /**
     * Logs a line for down, fling, long press, show press and tap-up callbacks; scroll returns
     * false without logging.
     */
    class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            InKeLog.logError(TAG, "onDown");
            return false;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent e2, float v, float v2) {
            InKeLog.logError(TAG, "onLongPress");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            InKeLog.logError(TAG, "onLongPress");
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            InKeLog.logError(TAG, "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            InKeLog.logError(TAG, "");
            return false;
        }
    }
}

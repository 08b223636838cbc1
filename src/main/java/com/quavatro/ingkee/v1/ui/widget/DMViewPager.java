/*
 * Keeps horizontal drags inside this pager until they run off its ends. On touch down it asks the
 * parent not to intercept. During a move it hands the gesture back once the drag goes more than 5
 * px right on the first page or left on the last page. Up or cancel always release the parent.
 * Exceptions from the touch handling are logged and turned into a fixed result instead of
 * propagating.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DMViewPager extends ViewPager {
    /**
     * True from a down event until a move hands the gesture to the parent; later moves in the same
     * gesture then skip the edge checks.
     */
    private boolean disallowIntercept = false;
    private float downX;

    public DMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (getParent() == null) {
                return super.dispatchTouchEvent(ev);
            }
            // With no pages there is nothing to page through, so the parent may always intercept.
            if (getAdapter() == null || getAdapter().getCount() <= 0) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return super.dispatchTouchEvent(ev);
            }
            float currentX = ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    this.disallowIntercept = true;
                    this.downX = currentX;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.disallowIntercept) {
                        // Example: downX 100 and currentX 108 on page 0 give 8 > 5, so the parent
                        // can take the rightward drag.
                        if (currentX - this.downX > 5.0f && getCurrentItem() == 0) {
                            this.disallowIntercept = false;
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        if (currentX - this.downX < -5.0f && getCurrentItem() == getAdapter().getCount() - 1) {
                            this.disallowIntercept = false;
                            getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}

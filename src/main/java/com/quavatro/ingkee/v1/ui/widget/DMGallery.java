/*
 * Turns Gallery into an auto-advancing banner. startAutoScroll runs a Timer that every 5 seconds
 * calls scrollNext, which, unless the gallery is paused, has only one item or is scrolled out of
 * view, posts a delayed message to a shared static handler that moves to the next item by sending
 * a right D-pad key. A press pauses auto-scroll and most other touch actions restart it, while
 * dispatchTouchEvent decides on every event whether the parent may intercept the gesture.
 * stopAutoScroll cancels the timer and any pending message, and setAdapter starts auto-scroll when
 * the adapter has items.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.quavatro.ingkee.common.log.InKeLog;

import java.util.Timer;
import java.util.TimerTask;

public class DMGallery extends Gallery {
    /**
     * When true, scrollNext does nothing, though flings still move the gallery through onKeyDown.
     */
    public boolean isOnlyOne = false;
    /**
     * Reset to true on every press and checked on each move.
     */
    private boolean interceptEnabled = true;
    private float lastX;
    private float lastY;
    /**
     * Lets the first layout after construction or after setAdapter run even when changed is false.
     */
    private boolean firstLayout = true;
    private Timer autoScrollTimer = null;
    private boolean autoScrollPaused = false;
    /**
     * One handler serves every instance; each message carries its gallery in obj, and removals
     * filter on that object, so galleries do not cancel each other's messages.
     */
    private static Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            InKeLog.logInfo("DMGallery", "KeyEvent.KEYCODE_DPAD_RIGHT");
            ((DMGallery) msg.obj).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    };

    public DMGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
        setAlwaysDrawnWithCacheEnabled(false);
        setFadingEdgeLength(0);
        setHorizontalFadingEdgeEnabled(false);
        setStaticTransformationsEnabled(false);
        setSoundEffectsEnabled(false);
    }

    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        InKeLog.logInfo("gallery", "k:" + e1 + " " + e2);
        // Returns false if either event is null, and onFling turns that into a move to the next
        // item.
        boolean isFlingRight = ((e2 != null) && (e1 != null) && (e2.getX() > e1.getX()));
        return isFlingRight;
    }

    public void scrollNext() {
        InKeLog.logInfo("DMGallery", "next:isOnlyOne:" + isOnlyOne);
        if (isOnlyOne) {
            return;
        }
        int top = getRelativeTop();
        // skip scrolling while the gallery is scrolled out of view
        if (getRelativeTop() + getMeasuredHeight() <= 5 * this.getResources().getDisplayMetrics().density) {
            InKeLog.logInfo("gallery", "next:" + top);
            return;
        }
        // Removing any message already queued for this gallery first means that repeated calls
        // give a single advance 200 ms after the last call.
        scrollHandler.removeMessages(0, this);
        Message msg = scrollHandler.obtainMessage(0, this);
        scrollHandler.sendMessageDelayed(msg, 200);
    }

    public void startAutoScroll() {
        autoScrollPaused = false;
        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
            TimerTask scrollTask = new TimerTask() {
                @Override
                public void run() {
                    if (!autoScrollPaused) {
                        // Runs on the Timer's own thread; the actual advance happens when the
                        // handler delivers the message.
                        scrollNext();
                    }
                }
            };
            // First run after 5 s, then every 5 s; if the timer already exists, a call only clears
            // the pause flag.
            autoScrollTimer.scheduleAtFixedRate(scrollTask, 1000 * 5, 1000 * 5);
        }
    }

    public void pauseAutoScroll() {
        // The timer keeps running; its task skips scrollNext until startAutoScroll clears this
        // flag.
        autoScrollPaused = true;
        InKeLog.logInfo("DMGallery", "gallery removed");
    }

    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // startAutoScroll builds a new one.
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0, this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Disallow the parent to intercept touch events.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                interceptEnabled = true;
                lastX = x;
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                InKeLog.logInfo("DMGallery", this.getParent() + "");
                if (interceptEnabled) {
                    int distanceX = (int) Math.abs(x - lastX);
                    int distanceY = (int) Math.abs(y - lastY);
                    // For a horizontal drag, the parent gets control back only when the gallery is
                    // at its left scroll edge and the finger moved more than 5 px to the right
                    // since the last event, for example x going from 100 to 108 at scrollX 0. A
                    // vertical drag always releases to the parent, and equal distances keep the
                    // previous decision.
                    if (distanceX > distanceY) {
                        if (getScrollX() <= 0 && (x - lastX) > 5) {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (distanceY > distanceX) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Allow the parent to intercept touch events.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Updated on every event, so the move checks above compare against the previous event, not
        // against the press.
        lastX = x;
        lastY = y;
        return super.dispatchTouchEvent(event);
    }

    protected boolean getChildStaticTransformation(View child, Transformation t) {
        return false;
    }

    /**
     * Adds up the top of this view and of each ancestor until it reaches a ListView, without
     * adding the ListView's own top, giving the offset inside that list; if the parent chain ends
     * first, the sum so far is returned.
     */
    int getRelativeTop() {
        int top = 0;
        Object view = this;
        while (!(view instanceof ListView)) {
            if (view == null) {
                top = 0 - getMeasuredHeight();
                break;
            }
            top += ((View) view).getTop();
            if (((View) view).getParent() instanceof View) {
                view = (View) ((View) view).getParent();
            } else {
                break;
            }
        }
        return top;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        scrollHandler.removeMessages(0, this);
        // A fling whose end is to the right of its start goes to the previous item, and any other
        // fling goes to the next one, one item per fling whatever the velocity; pending
        // auto-scroll messages are removed first so the gallery does not move twice.
        int keyCode = !isFlingRight(arg0, arg1) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        onKeyDown(keyCode, null);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exceptions from Gallery are swallowed, and the key is then reported as handled.
        try {
            return super.onKeyDown(keyCode, event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skips layout passes that bring no change, so Gallery does not re-lay out its children on
        // every request; size changes and the first pass after setAdapter still go through.
        if (changed || firstLayout) {
            firstLayout = false;
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                // A press pauses auto-scroll; up, cancel and any other action except move restart
                // it, creating a new timer if it had been stopped.
                pauseAutoScroll();
                break;
            default:
                startAutoScroll();
        }
        try {
            return super.onTouchEvent(event);

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        firstLayout = true;
        super.setAdapter(adapter);
        // An empty adapter leaves any existing timer as it was.
        if (adapter.getCount() > 0) {
            startAutoScroll();
        }
    }
}

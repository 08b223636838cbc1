/*
 * Implements a vertical slider with 0 at the bottom and max at the top. It is drawn as a centered
 * track, a filled part running from the progress line down, and a thumb drawable. A mostly
 * vertical drag sets progress from the touch's y, reports each changed value to
 * ProgressChangedListener and the final value to StopTrackingListener on release. When disabled
 * through setEnabled, a touch on the thumb only shows a hint toast. setMax and setProgress clamp
 * progress into 0..max and redraw through postInvalidate.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

public class VerticalSeekBar extends View {

    public static interface ProgressChangedListener {
        void onProgressChanged(VerticalSeekBar vsb, int value);
    }

    public static interface StopTrackingListener {
        void onStopTracking(VerticalSeekBar vsb, int value);
    }

    private int max = 100;
    private int progress;
    /**
     * The last value handed to a listener; a move that produces the same value triggers no
     * callback.
     */
    private int reportedProgress;
    boolean tracking;
    /**
     * Position of the previous handled event, not of the first press, since it is updated after
     * each event that reaches the end of onTouchEvent.
     */
    private float downX;
    private float downY;
    private boolean enabled = true;
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    private Drawable progressBgDrawable;
    private StopTrackingListener stopTrackingListener;
    private ProgressChangedListener progressChangedListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracking = false;
        thumbDrawable = getResources().getDrawable(R.drawable.room_effect_control);
        progressDrawable = new ColorDrawable(getResources().getColor(R.color.room_eq_theme));
        progressBgDrawable = new ColorDrawable(getResources().getColor(R.color.room_eq_progress_bg));
    }
    
    public void setOnProgressChangedListenert(ProgressChangedListener progressChangedListener){
        this.progressChangedListener = progressChangedListener;
    }
    
    public void setOnStopTrackingListener(StopTrackingListener stopTrackingListener){
        this.stopTrackingListener = stopTrackingListener;
    }

    /**
     * The thumb rectangle matches the one onDraw uses: centered horizontally, with its top sliding
     * over the height minus the thumb height. The bounds are exclusive, so a touch exactly on an
     * edge counts as outside.
     */
    boolean isInThumb(float x, float y) {
        int twidth = thumbDrawable.getIntrinsicWidth();
        int theight = thumbDrawable.getIntrinsicHeight();
        int left = (getMeasuredWidth() - twidth) / 2;
        int right = left + twidth;
        // Example: max 100, progress 75, height 200 and thumb height 40 give a top of (25/100)*160
        // = 40.
        int top = (int) (1.0f * (max - progress) / max * (getMeasuredHeight() - theight));
        int bottom = top + theight;
        if (x > left && x < right && y > top && y < bottom) {
            return true;
        }
        return false;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        Drawable bg = progressBgDrawable;
        // The track width comes from a dimension resource and is read on every draw.
        int pw = getResources().getDimensionPixelSize(R.dimen.room_eq_seekbar_width);
        int pl = (w - pw) / 2;
        int pr = pl + pw;
        int twidth = thumbDrawable.getIntrinsicWidth();
        int theight = thumbDrawable.getIntrinsicHeight();
        int left = (w - twidth) / 2;
        int right = left + twidth;
        int top = (int) (1.0f * (max - progress) / max * (h - theight));
        int bottom = top + theight;
        Drawable progressTop = progressDrawable;
        // The fill starts at the progress line across the full height: progress 75 with h 200
        // gives cur 50, so the fill covers y 50..200.
        int cur = (int) (1.0f * (max - progress) / max * h);

        bg.setBounds(pl, 0, pr, h);
        bg.draw(canvas);
        progressTop.setBounds(pl, cur, pr, h);
        progressTop.draw(canvas);
        thumbDrawable.setBounds(left, top, right, bottom);
        thumbDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float xRaw = event.getX();
        float yRaw = event.getY();
        if (!enabled) {
            if (isInThumb(xRaw, yRaw)) {
                ToastHelper.show(getContext().getString(R.string.eq_open_tip));
            }
            // Returning false on ACTION_DOWN means this view gets no further events from that
            // gesture.
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press anywhere starts tracking but leaves the value alone; only later moves
                // change it.
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dx = Math.abs(xRaw - downX);
                    float dy = Math.abs(yRaw - downY);
                    // Compares the movement since the last recorded event. A mostly horizontal
                    // step is consumed without changing progress, and its early return skips the
                    // downX/downY update, so that delta keeps growing from the last recorded
                    // event.
                    if (dy > dx) {
                        // Maps y linearly: with height 200 and max 100, y 50 gives 100 - 25 = 75;
                        // a y above the top or below the bottom clamps to max or 0.
                        progress = (int) (max - yRaw * max / getHeight());
                        progress = Math.max(0, progress);
                        progress = Math.min(max, progress);
                        if (reportedProgress != progress) {
                            this.reportedProgress = progress;
                            if(progressChangedListener != null){
                                progressChangedListener.onProgressChanged(this, progress);
                            }
                            invalidate();
                        }
                    } else {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    // Release reports the final value even when it equals the last one reported.
                    reportedProgress = progress;
                    if(stopTrackingListener != null){
                      stopTrackingListener.onStopTracking(this, reportedProgress);
                    }
                    invalidate();
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends tracking without notifying StopTrackingListener.
                tracking = false;
                break;
        }
        downX = xRaw;
        downY = yRaw;
        return true;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Only stores the flag that onTouchEvent reads; the View's own enabled state is left
        // unchanged.
        this.enabled = enabled;
    }

    public void setMax(int max) {
        // Takes the same lock as setProgress. postInvalidate, unlike invalidate, may be called
        // from a thread other than the UI thread.
        synchronized (this) {
            this.max = max;
            // Lowering max also lowers progress: progress 80 with a new max of 50 becomes 50. No
            // listener is notified.
            progress = Math.max(0, progress);
            progress = Math.min(max, progress);
            reportedProgress = progress;
            postInvalidate();
        }
    }

    public void setProgress(int progress) {
        synchronized (this) {
            // Example: setProgress(120) with max 100 stores 100, and -5 stores 0; listeners are
            // not called.
            this.progress = progress;
            this.progress = Math.max(0, this.progress);
            this.progress = Math.min(max, this.progress);
            reportedProgress = this.progress;
            postInvalidate();
        }
    }
}

/*
 * A SurfaceView whose height is measured from a spec set through setHeightMeasureSpec rather than
 * the one its parent passes in; the width spec still comes from the parent.
 */
package com.quavatro.ingkee.ui.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRoom extends SurfaceView {

    /**
     * Starts at 0, which as a MeasureSpec is UNSPECIFIED with size 0. A new value takes effect at
     * the next measure pass, and the setter does not request one.
     */
    private int heightMeasureSpec = 0;

    public SurfaceViewRoom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SurfaceViewRoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceViewRoom(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, this.heightMeasureSpec);
    }

    public void setHeightMeasureSpec(int newHeightMeasureSpec) {
        this.heightMeasureSpec = newHeightMeasureSpec;
    }

}

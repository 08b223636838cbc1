/*
 * Relative layout that repaints its background with the global title bar color on every layout
 * pass, replacing any background set before.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quavatro.ingkee.R;

public class HallMetroContainer extends RelativeLayout {
    public HallMetroContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setBackgroundColor(getResources().getColor(R.color.global_titlebar_background));
    }
}

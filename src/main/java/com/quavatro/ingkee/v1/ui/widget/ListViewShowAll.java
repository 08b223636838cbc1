/*
 * List view measured with an AT_MOST height (Integer.MIN_VALUE is that mode) of Integer.MAX_VALUE
 * >> 2, written as 536870911, so it measures tall enough for all its rows.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewShowAll extends ListView {
    public ListViewShowAll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
    }
}

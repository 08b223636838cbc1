/*
 * Row of page-indicator dots. setCount rebuilds one inflated view per page, each with its own copy
 * of the drawable from the indicator attributes, sized to that drawable's intrinsic size and
 * spaced by a margin read from resources. select then sets the selected state on the dot at the
 * given index and clears it on all the others. Both methods lock on this view, so a rebuild and a
 * selection never overlap.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.ingkee.R;

public class DMSlidingIndicator extends LinearLayout {
    /**
     * Used when the styled attributes give no drawable.
     */
    private Drawable indicatorDrawable = new ColorDrawable();
    private View[] indicators;
    private int indicatorWidth = 0;
    private int indicatorMargin = 0;
    private LayoutInflater inflater;
    private int selectedIndex;
    private int count;

    public DMSlidingIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.indicator);
        Drawable d = a.getDrawable(0);
        if (d != null) indicatorDrawable = d;

        indicatorWidth = (int) a.getDimension(1, 0);
        indicatorMargin = context.getResources().getDimensionPixelSize(R.dimen.hall_ticker_indicator_margin);
        inflater = LayoutInflater.from(context);

        a.recycle();
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void select(final int index) {
        synchronized (this) {
            this.selectedIndex = index;
            // Before setCount, count is 0 and the loop does not touch the array; an index outside
            // the range leaves every dot unselected.
            for (int i = count - 1; i >= 0; i--) {
                indicators[i].setSelected(selectedIndex == i);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // Each child is measured at exactly the drawable's intrinsic size, replacing what
        // LinearLayout measured for it, while this view keeps the size that super gave it.
        int w = indicatorDrawable.getIntrinsicWidth();
        int h = indicatorDrawable.getIntrinsicHeight();
        for (int i = 0; i < count; i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    public void setCount(final int n) {
        synchronized (this) {
            count = n;
            removeAllViews();

            int w = indicatorDrawable.getIntrinsicWidth();
            int h = indicatorDrawable.getIntrinsicHeight();
            indicators = new View[count];
            for (int i = 0; i < count; i++) {
                indicators[i] = inflater.inflate(R.layout.img_gallery_indicator, null);
                // A new drawable from the constant state gives each dot its own instance, so one
                // dot's selected state does not change the look of the others.
                indicators[i].setBackgroundDrawable(indicatorDrawable.getConstantState().newDrawable());
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                p.width = w;
                p.height = h;
                // The margin is set on both sides, so a 4 px margin leaves 8 px between
                // neighbouring dots.
                p.setMargins(indicatorMargin, 0, indicatorMargin, 0);
                p.gravity = Gravity.CENTER_VERTICAL;
                addView(indicators[i], p);
            }
        }
    }
}

/*
 * Paints a pinned section header over a ListView whose adapter is a SectionIndexerAdapter.
 * onMeasure sizes the header, onLayout puts it at the top and calls updateHeader, and updateHeader
 * asks the adapter for the row type of the first visible item to hide the header, pin it, or push
 * it upward. dispatchDraw then paints it after the list rows. updateHeader is public, so it can
 * also be called from outside with a first visible position.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavatro.ingkee.v1.ui.widget.sectionlist.SectionIndexerAdapter;

public class AlphabetListView extends ListView {
    /**
     * Never added as a child; this list measures it, positions it and draws it by hand.
     */
    private View headerView;
    private SectionIndexerAdapter<Object> sectionAdapter;
    /**
     * Set by updateHeader; dispatchDraw paints the header only while this is true.
     */
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public AlphabetListView(Context context) {
        super(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabetListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        requestLayout();
    }

    /**
     * Does nothing until both a header view and a section adapter have been set.
     */
    public void updateHeader(int firstVisibleItem) {
        if (null == headerView || null == sectionAdapter || !(sectionAdapter instanceof SectionIndexerAdapter)) {
            return;
        }

        // row types: 0 hides the header, 1 pins it at the top, 2 pushes it up under the next section
        switch (sectionAdapter.getRowType(firstVisibleItem)) {
            case 0:
                headerVisible = false;
                break;
            case 1:
                if (headerView.getTop() != 0) {
                    // Calls layout only when the header has actually moved, which avoids a layout
                    // pass on every call.
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                sectionAdapter.bindSectionText(headerView, firstVisibleItem);
                headerVisible = true;
                break;
            case 2:
                View firstChild = getChildAt(0);
                if (null == firstChild) {
                    break;
                }

                int bottom = firstChild.getBottom();
                int viewHeight = headerView.getHeight();
                int top;
                // The header's top follows the first row's bottom; for example, with a 40 px
                // header and the first row ending at 25 px, top is 25 - 40 = -15, so the header
                // slides up and out as that row leaves, and it stays at 0 while the row bottom is
                // at least the header height.
                if (bottom < viewHeight) {
                    top = bottom - viewHeight;
                } else {
                    top = 0;
                }
                sectionAdapter.bindSectionText(headerView, firstVisibleItem);
                if (headerView.getTop() != top) {
                    headerView.layout(0, top, headerWidth, top + headerHeight);
                }

                headerVisible = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows so it overlays them; because the header is not a child, this is
            // the only place it gets painted.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (null != headerView) {
            // Resets the header to the top before updateHeader works out the offset for the
            // current scroll position.
            headerView.layout(0, 0, headerWidth, headerHeight);
            int firstVisibleItem = getFirstVisiblePosition();
            updateHeader(firstVisibleItem);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != headerView) {
            // Measured with the list's own specs here, so headerWidth and headerHeight are ready
            // before onLayout uses them.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other kind of adapter is dropped without reaching ListView, so the list keeps
        // whatever adapter it had before.
        if (adapter instanceof SectionIndexerAdapter) {
            sectionAdapter = (SectionIndexerAdapter<Object>) adapter;
            super.setAdapter(adapter);
        }
    }
}

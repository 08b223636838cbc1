package com.quavatro.ingkee.v1.chat.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quavatro.ingkee.v1.chat.ui.widget.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the adapter's items scroll past a centre band, and the item in the band is
 * the current one. Scrolling stops on an item. Listeners hear every change of the current item.
 */
public class WheelView extends ScrollView {
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_CHECK_MS = 50;

    private final LinearLayout itemsLayout;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint linePaint = new Paint();
    private AbstractWheelAdapter viewAdapter;
    private int currentItem;
    private int itemHeight;
    private int lastScrollY = -1;
    private int animTargetY = -1;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, SETTLE_CHECK_MS);
            } else if (itemHeight > 0) {
                smoothScrollTo(0, currentItem * itemHeight);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
        linePaint.setColor(0xFFD8D8D8);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        viewAdapter = adapter;
        itemsLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getItem(i, null, itemsLayout);
            if (item != null) {
                itemsLayout.addView(item);
            }
        }
        itemHeight = 0;
        if (count > 0) {
            View first = itemsLayout.getChildAt(0);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = first.getMeasuredHeight();
        }
        int pad = itemHeight * (VISIBLE_ITEMS / 2);
        itemsLayout.setPadding(0, pad, 0, pad);
        int clamped = clamp(currentItem);
        int old = currentItem;
        currentItem = clamped;
        scrollToCurrent(false);
        if (old != clamped) {
            notifyChanged(old, clamped);
        }
    }

    public AbstractWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index outside the items is ignored (so the date wheel's first setDate reports its date). */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || viewAdapter == null || index >= viewAdapter.getItemsCount()) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        scrollToCurrent(animated);
        if (old != index) {
            notifyChanged(old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private int clamp(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return 0;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void scrollToCurrent(final boolean animated) {
        post(new Runnable() {
            @Override
            public void run() {
                if (animated) {
                    int y = currentItem * itemHeight;
                    animTargetY = y != getScrollY() ? y : -1;
                    smoothScrollTo(0, y);
                } else {
                    scrollTo(0, currentItem * itemHeight);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight <= 0) {
            return;
        }
        if (animTargetY >= 0) {
            if (t == animTargetY) {
                animTargetY = -1;
            }
            return;
        }
        int item = clamp((t + itemHeight / 2) / itemHeight);
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            notifyChanged(old, item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            animTargetY = -1;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, SETTLE_CHECK_MS);
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight > 0) {
            float top = getScrollY() + itemHeight * (VISIBLE_ITEMS / 2);
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        }
    }
}

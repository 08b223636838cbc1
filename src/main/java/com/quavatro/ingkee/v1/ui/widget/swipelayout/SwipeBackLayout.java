/*
 * Hosts an activity's content and lets the user drag it off from a tracked edge, finishing the
 * activity once it has fully left. attachToActivity moves the decor's child inside this layout,
 * and the touch overrides feed ViewDragHelper. DragCallback picks the edge, clamps the motion and
 * computes scrollPercent, then invalidates. drawChild and computeScroll turn that percent into a
 * scrim and an edge shadow, and computeScroll drives the settle animation. The content is laid out
 * at the stored offset, so it stays put between frames, and listeners hear about edge touches,
 * drag states and threshold crossings.
 */
package com.quavatro.ingkee.v1.ui.widget.swipelayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.ingkee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content so that dragging from an edge slides the page away and, past the
 * threshold, finishes the activity. Edge flags: 1 left, 2 right, 8 bottom.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.3f;
    private static final int FULL_ALPHA = 255;

    public interface SwipeBackListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeBackListener> listeners = new ArrayList<SwipeBackListener>();
    private final Rect tmpRect = new Rect();
    private Activity activity;
    private View contentView;
    private int edgeFlag;
    private int trackingEdge;
    private boolean enableGesture = true;
    private boolean inLayout;
    private float scrollPercent;
    private float scrimOpacity;
    private int contentLeft;
    private int contentTop;
    private Drawable shadowLeft;
    private Drawable shadowRight;
    private Drawable shadowBottom;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SwipeBackLayoutStyle);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeBackLayout, defStyle, R.style.SwipeBackLayout);
        int edgeSize = a.getDimensionPixelSize(R.styleable.SwipeBackLayout_edge_size, -1);
        if (edgeSize > 0) {
            setEdgeSize(edgeSize);
        }
        // The attribute is masked to 0..3 and picks one of four flag sets: 0 left, 1 right, 2
        // bottom, 3 all. For example, a value of 5 gives 5 & 3 = 1, which selects the right edge.
        setEdgeTrackingEnabled(new int[]{EDGE_LEFT, EDGE_RIGHT, EDGE_BOTTOM, EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM}
                [a.getInt(R.styleable.SwipeBackLayout_edge_flag, 0) & 3]);
        shadowLeft = a.getDrawable(R.styleable.SwipeBackLayout_shadow_left);
        shadowRight = a.getDrawable(R.styleable.SwipeBackLayout_shadow_right);
        shadowBottom = a.getDrawable(R.styleable.SwipeBackLayout_shadow_bottom);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // A fling must exceed 400 dp per second to count, for example 800 px/s at density 2;
        // slower releases fall back to the position test in onViewReleased.
        dragHelper.setMinVelocity(400 * density);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edgeFlag = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlag);
    }

    /** Sets the width of the edge band a drag has to start in. */
    public void setEdgeSize(int size) {
        // Writes the helper's private edge-size field by reflection. Any failure is printed, and
        // the helper keeps its own default band.
        try {
            java.lang.reflect.Field f = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            f.setAccessible(true);
            f.setInt(dragHelper, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void addSwipeListener(SwipeBackListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeBackListener listener) {
        listeners.remove(listener);
    }

    /** How far the shadow of an edge reaches past the content: its width, or its height for the bottom; 0 without one. */
    private int shadowExtent(int edge) {
        // Any edge other than left or right, including a combined mask, uses the bottom shadow.
        Drawable shadow = edge == EDGE_LEFT ? shadowLeft : edge == EDGE_RIGHT ? shadowRight : shadowBottom;
        if (shadow == null) {
            return 0;
        }
        return edge == EDGE_BOTTOM ? shadow.getIntrinsicHeight() : shadow.getIntrinsicWidth();
    }

    /** Slides the content out on the tracked edge, which finishes the activity. */
    public void scrollToFinish() {
        // contentView must already be set by attachToActivity. Edges are tried in the order left,
        // right, bottom, and only the first tracked one is used.
        int w = contentView.getWidth();
        int h = contentView.getHeight();
        int left = 0, top = 0;
        if ((edgeFlag & EDGE_LEFT) != 0) {
            // The target lies 10 px past the point where scrollPercent reaches 1, so
            // onViewPositionChanged finishes the activity when the slide gets there.
            left = w + shadowExtent(EDGE_LEFT) + 10;
            trackingEdge = EDGE_LEFT;
        } else if ((edgeFlag & EDGE_RIGHT) != 0) {
            left = -w - shadowExtent(EDGE_RIGHT) - 10;
            trackingEdge = EDGE_RIGHT;
        } else if ((edgeFlag & EDGE_BOTTOM) != 0) {
            top = -h - shadowExtent(EDGE_BOTTOM) - 10;
            trackingEdge = EDGE_BOTTOM;
        }
        dragHelper.smoothSlideViewTo(contentView, left, top);
        // The slide itself advances in computeScroll.
        invalidate();
    }

    /** Moves the activity's decor child into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The theme's window background is put on the moved content, so it stays opaque while it
        // slides over what lies behind it.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        // The decor's first child leaves the decor, becomes this layout's only content, and this
        // layout takes its place in the decor.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the release.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayout = true;
        if (contentView != null) {
            // Lays the content out at the offset stored by onViewPositionChanged. Any relayout
            // during or after a drag therefore keeps the content where it was dragged instead of
            // resetting it to 0,0.
            contentView.layout(contentLeft, contentTop, contentLeft + contentView.getMeasuredWidth(),
                    contentTop + contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        // Layout requests made while the child is being laid out are dropped, so placing it does
        // not schedule another pass.
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawContent = child == contentView;
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // The scrim and shadow appear only over the content while a drag or settle is running.
        if (scrimOpacity > 0 && drawContent && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            drawShadow(canvas, child);
            // The scrim darkens as the content covers more. For example, scrollPercent 0.25 gives
            // opacity 0.75 and alpha (int)(153 * 0.75) = 114.
            int alpha = (int) (0x99 * scrimOpacity);
            canvas.save();
            // The clip keeps the scrim to the strip the content has uncovered: left of it, right
            // of it, or below it.
            if ((trackingEdge & EDGE_LEFT) != 0) {
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
            } else if ((trackingEdge & EDGE_RIGHT) != 0) {
                canvas.clipRect(child.getRight(), 0, getWidth(), getHeight());
            } else if ((trackingEdge & EDGE_BOTTOM) != 0) {
                canvas.clipRect(0, child.getBottom(), getWidth(), getHeight());
            }
            canvas.drawARGB(alpha, 0, 0, 0);
            canvas.restore();
        }
        return ret;
    }

    private void drawShadow(Canvas canvas, View child) {
        child.getHitRect(tmpRect);
        int alpha = (int) (scrimOpacity * FULL_ALPHA);
        if ((trackingEdge & EDGE_LEFT) != 0 && shadowLeft != null) {
            // Each shadow sits just outside the content's hit rect on the side it moves away from,
            // and fades with the same opacity as the scrim.
            shadowLeft.setBounds(tmpRect.left - shadowLeft.getIntrinsicWidth(), tmpRect.top, tmpRect.left, tmpRect.bottom);
            shadowLeft.setAlpha(alpha);
            shadowLeft.draw(canvas);
        } else if ((trackingEdge & EDGE_RIGHT) != 0 && shadowRight != null) {
            shadowRight.setBounds(tmpRect.right, tmpRect.top, tmpRect.right + shadowRight.getIntrinsicWidth(), tmpRect.bottom);
            shadowRight.setAlpha(alpha);
            shadowRight.draw(canvas);
        } else if ((trackingEdge & EDGE_BOTTOM) != 0 && shadowBottom != null) {
            shadowBottom.setBounds(tmpRect.left, tmpRect.bottom, tmpRect.right, tmpRect.bottom + shadowBottom.getIntrinsicHeight());
            shadowBottom.setAlpha(alpha);
            shadowBottom.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        // Opacity follows the latest percent, so the scrim lightens as the page leaves.
        scrimOpacity = 1 - scrollPercent;
        // Advances any slide started by smoothSlideViewTo or settleCapturedViewAt, and asks for
        // another frame until it ends.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private boolean overThreshold;

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            boolean edgeTouched = false;
            // Edges are checked in the order left, right, bottom. The first tracked edge under the
            // pointer becomes trackingEdge, and the listeners are told about it.
            for (int edge : new int[]{EDGE_LEFT, EDGE_RIGHT, EDGE_BOTTOM}) {
                if ((edgeFlag & edge) != 0 && dragHelper.isEdgeTouched(edge, pointerId)) {
                    trackingEdge = edge;
                    edgeTouched = true;
                    for (SwipeBackListener l : listeners) {
                        l.onEdgeTouch(trackingEdge);
                    }
                    // Re-arms the threshold callback for this drag.
                    overThreshold = true;
                    break;
                }
            }
            // Only the content can be captured, and only when the touch began on a tracked edge.
            return view == contentView && edgeTouched;
        }

        /** A touch on a tracked edge picks the edge before the drag starts, so the first move is not clamped to 0. */
        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            trackingEdge = edgeFlags;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // This is a flag mask, not a size. It is nonzero only when a side edge is tracked, for
            // example 3 with both sides.
            return edgeFlag & (EDGE_LEFT | EDGE_RIGHT);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return edgeFlag & EDGE_BOTTOM;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            int w = contentView.getWidth();
            int h = contentView.getHeight();
            if ((trackingEdge & EDGE_LEFT) != 0) {
                // Progress is the offset over the size plus the shadow. For example, w 1080,
                // shadow 20 and left 330 give 330 / 1100 = 0.3, which is exactly the threshold.
                scrollPercent = Math.abs((float) left / (w + shadowExtent(EDGE_LEFT)));
            } else if ((trackingEdge & EDGE_RIGHT) != 0) {
                scrollPercent = Math.abs((float) left / (w + shadowExtent(EDGE_RIGHT)));
            } else if ((trackingEdge & EDGE_BOTTOM) != 0) {
                scrollPercent = Math.abs((float) top / (h + shadowExtent(EDGE_BOTTOM)));
            }
            contentLeft = left;
            contentTop = top;
            invalidate();
            // Dropping back under 0.3 re-arms the callback, so each upward crossing during a drag
            // fires onScrollOverThreshold once.
            if (scrollPercent < DEFAULT_SCROLL_THRESHOLD && !overThreshold) {
                overThreshold = true;
            }
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING && scrollPercent >= DEFAULT_SCROLL_THRESHOLD && overThreshold) {
                overThreshold = false;
                for (SwipeBackListener l : listeners) {
                    l.onScrollOverThreshold();
                }
            }
            // A full slide-out ends the activity with no exit animation. The isFinishing check
            // stops further frames from finishing it again.
            if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int w = releasedChild.getWidth();
            int h = releasedChild.getHeight();
            int left = 0, top = 0;
            // A strict > is used here. At exactly 0.3 with no velocity the page returns, even
            // though the listener was already told the threshold was crossed.
            boolean out = scrollPercent > DEFAULT_SCROLL_THRESHOLD;
            if ((trackingEdge & EDGE_LEFT) != 0) {
                // A fling toward the edge's direction always slides out. With zero velocity the
                // page leaves only past the threshold, and a fling the other way always returns to
                // 0. For example, xvel 0 and scrollPercent 0.35 give w + shadow + 10.
                left = xvel > 0 || xvel == 0 && out ? w + shadowExtent(EDGE_LEFT) + 10 : 0;
            } else if ((trackingEdge & EDGE_RIGHT) != 0) {
                left = xvel < 0 || xvel == 0 && out ? -(w + shadowExtent(EDGE_RIGHT) + 10) : 0;
            } else if ((trackingEdge & EDGE_BOTTOM) != 0) {
                top = yvel < 0 || yvel == 0 && out ? -(h + shadowExtent(EDGE_BOTTOM) + 10) : 0;
            }
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if ((trackingEdge & EDGE_LEFT) != 0) {
                // During a drag the content stays within one width of its home. Only a settle or
                // scrollToFinish can carry it past that far.
                return Math.min(child.getWidth(), Math.max(left, 0));
            } else if ((trackingEdge & EDGE_RIGHT) != 0) {
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if ((trackingEdge & EDGE_BOTTOM) != 0) {
                // The bottom edge moves the content upward, within [-height, 0].
                return Math.min(0, Math.max(top, -child.getHeight()));
            }
            return 0;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeBackListener l : listeners) {
                // Each listener receives the new helper state together with the progress at that
                // moment.
                l.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}

/*
 * Extends a pull-to-refresh list so that a section header can stay pinned at the top while the
 * list scrolls, with its placement decided by an adapter that implements PinnedHeaderAdapter.
 * After each layout pass, onLayout feeds the first visible position into updatePinnedView, which
 * asks the adapter for a pinned state and then gives back a position and the bounds the header
 * should take. headerWidth comes from onMeasure and pinnedHeaderHeight from setPinnedHeaderHeight,
 * so both need to be set before layout. The list also installs a pull-to-refresh top view whose
 * callbacks go to an optional RefreshListener, or else update the built-in text, arrow and
 * spinner. Exceptions thrown while drawing are caught and answered by asking the wrapped adapter
 * to refresh.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

public class PinnedHeaderListView extends PullToRefreshListView {

    private final String tag = "pinnerheaderlistview";
    private int headerWidth;               // 悬浮我的宽度
    private int pinnedHeaderHeight;    // 悬浮我的高度
    private View pinnedHeaderView;    // 悬浮view
    private PinnedHeaderAdapter pinnedAdapter;  // adapter
    private boolean pinned = false; // 是否悬浮

    /**
     * 悬浮adapter必须实现的接口
     */
    public interface PinnedHeaderAdapter {

        /**
         * @param alpha 透明度 0~255
         */
        void configurePinnedView(View v, int position, int alpha);

        /**
         * Returns 0 for not pinned, 1 for pinned at the top, or 2 for a header being pushed up by
         * the next one; updatePinnedView ignores any other value.
         */
        int getPinnedState(int position);

        /**
         * Receives bounds in list coordinates, where left is always 0 and right is headerWidth;
         * top can be negative while the header slides out.
         */
        void setPinnedHeaderBounds(int l, int t, int r, int b);
    }

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Places a header of pinnedHeaderHeight so that its bottom follows the first visible child
     * once that child's bottom rises above the header height, and at top 0 otherwise. Example:
     * with height 60 and a child bottom of 40, destTop is -20 and the bounds run from -20 to 40.
     * Bounds are pushed only when the child's top differs from destTop and the child itself is
     * shorter than the header.
     */
    private void updateHeaderPosition() {
        View firstView = getChildAt(0);
        // No children means nothing is laid out yet, so there is no edge to follow.
        if (firstView == null) {
            return;
        }

        int itemHeight = firstView.getHeight();
        int bottom = firstView.getBottom();
        int destTop = bottom < pinnedHeaderHeight ? (bottom - pinnedHeaderHeight) : 0;
        int top = firstView.getTop();
        InKeLog.logInfo("pinnedheader", "itemHeight:" + itemHeight + " top:" + top + " y:" + destTop + " bottom:" + bottom);
        if (top != destTop) {
            if (itemHeight < pinnedHeaderHeight) {
                pinnedAdapter.setPinnedHeaderBounds(0, destTop, headerWidth, destTop + pinnedHeaderHeight);
            }
        }
    }

    public void updatePinnedView(int firstVisiblePosition) {
        // Without a pinned adapter the call only logs.
        if (pinnedAdapter != null && pinnedAdapter instanceof PinnedHeaderAdapter) {
            int headCount = getHeaderViewsCount();
            // Converts the list position to a data position by removing the header views; with one
            // header and position 0, the adapter receives -1.
            if (headCount > 0) {
                firstVisiblePosition -= headCount;
            }
            // With no held header view, the adapter is told to configure with a null view, and the
            // bounds are worked out from the first child instead.
            if (pinnedHeaderView == null) {
                pinnedAdapter.configurePinnedView(null, firstVisiblePosition, 255);
                updateHeaderPosition();
                return;
            }

            int curr = pinnedAdapter.getPinnedState(firstVisiblePosition);
            switch (curr) {
                case 0: { // 不悬浮
                    pinned = false;
                    pinnedAdapter.configurePinnedView(pinnedHeaderView, firstVisiblePosition, 255);
                    break;
                }

                case 1: { // 悬浮显示
                    pinnedAdapter.configurePinnedView(pinnedHeaderView, firstVisiblePosition, 255);

                    // Bounds are reset only when the view has moved off the top, so they are not
                    // re-sent on every layout.
                    if (pinnedHeaderView.getTop() != 0) {
                        pinnedAdapter.setPinnedHeaderBounds(0, 0, headerWidth, 0 + pinnedHeaderHeight);
                    }
                    pinned = true;
                    break;
                }

                case 2: { // 被下一个header推上去
                    View firstView = getChildAt(0);
                    // If there is no first child, both the pinned flag and the header stay as they
                    // were.
                    if (firstView != null) {
                        int bottom = firstView.getBottom();
                        int headerHeight = pinnedHeaderView.getHeight();
                        int y = 0;
                        // Example: a first-child bottom of 30 and a header height of 50 give y =
                        // -20, so the header spans -20 to 30 and looks pushed up by 20 pixels;
                        // once bottom reaches 50, y stays 0.
                        if (bottom < headerHeight) {
                            y = bottom - headerHeight;
                        }

                        pinnedAdapter.configurePinnedView(pinnedHeaderView, firstVisiblePosition, 255);
                        if (pinnedHeaderView.getTop() != y) {
                            pinnedAdapter.setPinnedHeaderBounds(0, y, headerWidth, y + pinnedHeaderHeight);
                        }
                        pinned = true;
                    }
                    break;
                }
            }
        } else {
            InKeLog.logInfo("pinnerheaderlistview", "mAdapter is error");
        }
    }

    /**
     * Same callbacks as RefreshableListView.RefreshListener, except that onPullProgress also
     * receives the Context used to load animations.
     */
    public static interface RefreshListener {
        public void onRefreshing(View contentView);

        public void onPullUpReset(View contentView);

        public void onPullProgress(Context ct, View contentView, boolean reach);
    }

    private RefreshListener refreshListener;

    @SuppressWarnings("deprecation")
    @Override
    protected void initRefreshFeature(final Context context) {
        this.setTopContentView(R.layout.hall_pull_to_refresh);
        topContentView.setBackgroundColor(0xff201f25);
        // Each callback hands off entirely to refreshListener when one is set; otherwise it drives
        // the refresh_text, refresh_icon and refresh_loading views, which must exist in
        // hall_pull_to_refresh.
        setRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefreshing(View contentView) {
                if (refreshListener != null) {
                    refreshListener.onRefreshing(contentView);
                } else {
                    TextView refresh_text = (TextView) contentView.findViewById(R.id.refresh_text);
                    final ImageView refresh_icon = (ImageView) contentView.findViewById(R.id.refresh_icon);
                    final ProgressBar refresh_loading = (ProgressBar) contentView.findViewById(R.id.refresh_loading);
                    // While refreshing, the spinner replaces the arrow. The arrow's animation is
                    // cleared first, because a view with a running animation is still drawn even
                    // when invisible.
                    refresh_loading.setVisibility(View.VISIBLE);
                    refresh_text.setText("loading");
                    refresh_icon.clearAnimation();
                    refresh_icon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPullProgress(View contentView, boolean up) {
                if (refreshListener != null) {
                    refreshListener.onPullProgress(context, contentView, up);
                    return;
                }

                TextView refresh_text = (TextView) contentView.findViewById(R.id.refresh_text);
                final ImageView refresh_icon = (ImageView) contentView.findViewById(R.id.refresh_icon);
                Animation animation = null;
                // up picks the rotate_up animation and the release text, and false picks
                // rotate_down and the pull text; a fresh animation is loaded on each call.
                if (up) {
                    animation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
                    refresh_text.setText("refresh_release");
                } else {
                    refresh_text.setText("refresh_pull_down");
                    animation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
                }
                refresh_icon.startAnimation(animation);
            }

            @Override
            public void onPullUpReset(View contentView) {
                if (refreshListener != null) {
                    refreshListener.onPullUpReset(contentView);
                    return;
                }

                TextView refresh_text = (TextView) contentView.findViewById(R.id.refresh_text);
                final ImageView refresh_icon = (ImageView) contentView.findViewById(R.id.refresh_icon);
                final ProgressBar refresh_loading = (ProgressBar) contentView.findViewById(R.id.refresh_loading);

                // Back to the idle look: spinner hidden, text and arrow shown.
                refresh_text.setText("pull up refresh");
                refresh_loading.setVisibility(View.INVISIBLE);
                refresh_text.setVisibility(View.VISIBLE);
                refresh_icon.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Exceptions from drawing the children are swallowed. If the adapter is a
        // HeaderViewListAdapter wrapping a BaseAdapter, notifyDataSetChanged makes the list rebind
        // its rows; any other adapter type only gets the stack trace printed.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                ListAdapter originAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                if (originAdapter instanceof BaseAdapter) {
                    ((BaseAdapter) originAdapter).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pinned placement runs after super.onLayout so that getChildAt(0) and the first visible
        // position reflect the new layout.
        super.onLayout(changed, l, t, r, b);
        if (pinnedAdapter != null) {
            int firstVisiblePosition = getFirstVisiblePosition();
            updatePinnedView(firstVisiblePosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the right edge of the pinned bounds.
        headerWidth = getMeasuredWidth();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The check runs on the adapter passed in, not on any wrapper the list builds. An adapter
        // without PinnedHeaderAdapter leaves the earlier pinnedAdapter stored.
        if (adapter != null && adapter instanceof PinnedHeaderAdapter) {
            pinnedAdapter = (PinnedHeaderAdapter) adapter;
        } else {
            return;
        }
    }

    /**
     * Height in pixels, used for the bottom edge of the pinned bounds and for the push-up
     * threshold in updateHeaderPosition; it stays 0 until set.
     */
    public void setPinnedHeaderHeight(int ph) {
        pinnedHeaderHeight = ph;
    }
}

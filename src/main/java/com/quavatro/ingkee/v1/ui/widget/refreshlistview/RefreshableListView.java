package com.quavatro.ingkee.v1.ui.widget.refreshlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose top content (set with setTopContentView) is pulled down from the first row.
 * Pulling past the content's height and letting go starts a refresh; the owner ends it with
 * onRefreshComplete, or new data in the adapter ends it. The header is told the state through a
 * RefreshListener, the owner through an OnRefreshListener.
 */
public class RefreshableListView extends ListView {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    /** The finger moves twice as far as the header grows. */
    private static final float PULL_RATIO = 2f;

    /** Drives the header's views. */
    public interface RefreshListener {
        void onRefreshing(View contentView);

        /** reach: pulled far enough that letting go refreshes. */
        void onPullProgress(View contentView, boolean reach);

        void onPullUpReset(View contentView);
    }

    /**
     * Tells the owner to load. Some pages take the refresh under the name isScrollIdle, so both
     * are called; each page implements the one it uses.
     */
    public interface OnRefreshListener {
        default void onRefresh() {
        }

        default void isScrollIdle() {
        }

        default void onRefreshComplete() {
        }

        default void onRefreshCanceled() {
        }

        default void onRefreshReset() {
        }

        default void onFooterRefresh() {
        }

        /** The last row came into view. */
        default void onLoadMore() {
        }

        /** Scrolling stopped. */
        default void onScrollIdle() {
        }

        /** The list got a new adapter. */
        default void onDataReset() {
        }
    }

    protected View topContentView;
    private LinearLayout topContainer;
    private int topContentHeight;
    private RefreshListener refreshListener;
    private OnRefreshListener onRefreshListener;
    private int state = STATE_IDLE;
    private boolean reach;
    private float downY = -1;
    private OnScrollListener outerScrollListener;
    private boolean lastRowShown;
    private ListAdapter watchedAdapter;

    /** The adapter's new data ends a refresh that is showing, unless the user is pulling. */
    private final DataSetObserver dataWatcher = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (state != STATE_PULLING) {
                onRefreshComplete();
            }
        }
    };

    /** Reports scroll stops and the last row to the OnRefreshListener, then to the page's own listener. */
    private final OnScrollListener scrollWatcher = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && onRefreshListener != null) {
                onRefreshListener.onScrollIdle();
            }
            if (outerScrollListener != null) {
                outerScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean shown = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            if (shown && !lastRowShown && onRefreshListener != null) {
                onRefreshListener.onLoadMore();
            }
            lastRowShown = shown;
            if (outerScrollListener != null) {
                outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public RefreshableListView(Context context) {
        super(context);
        super.setOnScrollListener(scrollWatcher);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollWatcher);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(scrollWatcher);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (watchedAdapter != null) {
            watchedAdapter.unregisterDataSetObserver(dataWatcher);
        }
        watchedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataWatcher);
        }
        lastRowShown = false;
        if (onRefreshListener != null) {
            onRefreshListener.onDataReset();
        }
    }

    /** Inflates the pull-down content and adds it, collapsed, as the first header. */
    public void setTopContentView(int layoutId) {
        topContainer = new LinearLayout(getContext());
        topContainer.setGravity(Gravity.BOTTOM);
        topContentView = LayoutInflater.from(getContext()).inflate(layoutId, topContainer, false);
        topContainer.addView(topContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topContentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        topContentHeight = topContentView.getMeasuredHeight();
        topContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setTopHeight(0);
        addHeaderView(topContainer, null, false);
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Opens the header and refreshes as if the user had pulled. */
    public void refresh() {
        if (state == STATE_REFRESHING) {
            return;
        }
        setSelection(0);
        startRefreshState();
    }

    /** Shows the header refreshing while the owner loads, without asking it to load; a pull still works. */
    public void startRefreshing() {
        if (state == STATE_IDLE) {
            showHeaderRefreshing();
        }
    }

    public void startRefresh() {
        refresh();
    }

    /** Ends a refresh: the header collapses and resets. */
    public void onRefreshComplete() {
        boolean wasRefreshing = state == STATE_REFRESHING;
        state = STATE_IDLE;
        reach = false;
        setTopHeight(0);
        if (refreshListener != null && topContentView != null) {
            refreshListener.onPullUpReset(topContentView);
        }
        if (wasRefreshing && onRefreshListener != null) {
            onRefreshListener.onRefreshComplete();
            onRefreshListener.onRefreshReset();
        }
    }

    public void finishRefresh() {
        onRefreshComplete();
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    private void startRefreshState() {
        state = STATE_REFRESHING;
        showHeaderRefreshing();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
            onRefreshListener.isScrollIdle();
        }
    }

    private void showHeaderRefreshing() {
        setTopHeight(topContentHeight);
        if (refreshListener != null && topContentView != null) {
            refreshListener.onRefreshing(topContentView);
        }
    }

    private void setTopHeight(int height) {
        if (topContainer == null) {
            return;
        }
        ViewGroup.LayoutParams lp = topContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        topContentView.setVisibility(height > 0 ? View.VISIBLE : View.GONE); // a list measures a 0-high header as wrap-content
        topContainer.setLayoutParams(lp);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topContainer == null || state == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    if (atTop()) {
                        downY = ev.getY();
                    }
                    break;
                }
                int height = (int) ((ev.getY() - downY) / PULL_RATIO);
                if (height <= 0) {
                    if (state == STATE_PULLING) {
                        state = STATE_IDLE;
                        setTopHeight(0);
                    }
                    break;
                }
                state = STATE_PULLING;
                setTopHeight(height);
                boolean nowReach = height >= topContentHeight;
                if (nowReach != reach || height == 1) {
                    reach = nowReach;
                    if (refreshListener != null) {
                        refreshListener.onPullProgress(topContentView, reach);
                    }
                }
                setSelection(0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == STATE_PULLING) {
                    if (reach && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        startRefreshState();
                    } else {
                        state = STATE_IDLE;
                        reach = false;
                        setTopHeight(0);
                        if (refreshListener != null) {
                            refreshListener.onPullUpReset(topContentView);
                        }
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefreshCanceled();
                        }
                    }
                    // The list took the drag as a scroll when it began; it ends that scroll here.
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}

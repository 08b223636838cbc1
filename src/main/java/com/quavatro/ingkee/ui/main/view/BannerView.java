/*
 * Shows a ticker banner as a header of a pull-to-refresh list. initViews sizes a gallery from the
 * screen width, attaches a TickerAdapter and asks a TickerPresenter to load tickers. The presenter
 * answers through onTickers, which adds or removes this view as a list header and passes the data
 * to updateTickers. Gallery selection keeps a sliding indicator in step, and PageVisibilityEvent
 * posts on the default EventBus start or pause auto scrolling. setListView must be called before
 * tickers arrive, since onTickers does nothing while listView is null; destroy unregisters from
 * the bus and stops scrolling.
 */
package com.quavatro.ingkee.ui.main.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.PageVisibilityEvent;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.TickerModel;
import com.quavatro.ingkee.home.presenter.TickerPresenter;
import com.quavatro.ingkee.ui.main.contract.TickerCallback;
import com.quavatro.ingkee.v1.ui.view.main.ticker.TickerAdapter;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.DMGallery;
import com.quavatro.ingkee.v1.ui.widget.DMSlidingIndicator;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends CustomBaseViewLinear implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, TickerCallback {
    private final String tag = BannerView.class.getSimpleName();
    private DMGallery gallery;
    private DMSlidingIndicator indicator;
    private List<TickerModel> tickers;
    private PullToRefreshListView listView;
    private View container;
    /**
     * Pixel height of the gallery, computed once in initViews from the screen width and reused for
     * the adapter and the layout params.
     */
    private int mTickerHeight;
    private TickerAdapter adapter;
    private TickerPresenter presenter;
    /**
     * Index within tickers of the last selected item; updateTickers reapplies it to the indicator
     * after each new data set.
     */
    private int currentPosition = 0;

    /**
     * Registers on the default EventBus at construction, so destroy must be called to unregister
     * it.
     */
    public BannerView(Context context) {
        super(context);
        registerEventBus();
    }

    @Override
    protected void initViews() {
        gallery = (DMGallery) findViewById(R.id.gallery);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // getFraction multiplies the resource fraction by its base, and both bases are the screen
        // width, so the result is a share of the width; for instance, were the fraction one half,
        // a 1080-pixel-wide screen would give 540.
        float ratio = getResources().getFraction(R.fraction.ticker_ratio, screenWidth, screenWidth);
        // Casting truncates toward zero, so a height of 540.7 becomes 540.
        mTickerHeight = (int) ratio;
        // The cast requires this view to be created with an Activity context, otherwise it throws
        // ClassCastException.
        adapter = new TickerAdapter((Activity) getContext(), mTickerHeight);
        gallery.setAdapter(adapter);
        indicator = (DMSlidingIndicator) findViewById(R.id.gallery_indicator);
        container = findViewById(R.id.layout);
        InKeLog.logInfo(tag, "initView:mTickerHeight:" + mTickerHeight);
        // The cast assumes the gallery's parent in the layout is a RelativeLayout; the height is
        // written into the existing params object.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
        params.height = mTickerHeight;
        presenter = new TickerPresenter(this);
        presenter.loadTickers();
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }

    public void setListView(PullToRefreshListView listView) {
        this.listView = listView;
    }

    /**
     * Header counts are read as one header belonging to the list itself plus this banner as the
     * second, so the banner is removed only when at least two headers are present and added only
     * when at most one is. Any exception while changing headers is caught and printed, leaving the
     * list as it was.
     */
    @Override
    public void onTickers(ArrayList<TickerModel> data) {
        if (listView != null) {
            InKeLog.logInfo(tag, "setTickers:tickers: " + data + " headerViewCount: " + listView.getHeaderViewsCount());
            try {
                if (AppUtils.isListEmpty(data)) {
                    if (listView.getHeaderViewsCount() >= 2) {
                        this.setVisibility(View.GONE);
                        listView.removeHeaderView(BannerView.this);
                    }
                } else {
                    if (listView.getHeaderViewsCount() <= 1) {
                        this.setVisibility(View.VISIBLE);
                        listView.addHeaderView(BannerView.this);
                    }
                    // Runs only for non-empty data; an empty result hides the banner without
                    // clearing the adapter.
                    updateTickers(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Null data counts as size 0. With zero or one ticker the indicator container is hidden and
     * the gallery is flagged as holding a single item; two or more tickers show it.
     */
    public void updateTickers(ArrayList<TickerModel> data) {
        tickers = data;
        InKeLog.logInfo(tag, "setTickers:setData:mTickers:" + tickers);
        adapter.setItems(tickers);
        int size = tickers == null ? 0 : tickers.size();
        indicator.setCount(size);
        indicator.select(currentPosition);
        InKeLog.logInfo(tag, "setTickers:size:" + size);
        if (size <= 1) {
            container.setVisibility(View.GONE);
            gallery.isOnlyOne = true;
        } else {
            container.setVisibility(View.VISIBLE);
            gallery.isOnlyOne = false;
        }
    }

    /**
     * Unregisters from the bus and stops scrolling; call it once the banner is no longer needed.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        releaseGallery();
    }

    public void startLoop() {
        // startLoop and stopLoop resume and pause scrolling, while releaseGallery stops it for
        // good and tolerates a gallery that was never created.
        gallery.startAutoScroll();
    }

    public void stopLoop() {
        gallery.pauseAutoScroll();
    }

    public void releaseGallery() {
        if (gallery != null) {
            gallery.stopAutoScroll();
        }
    }

    public void getBanner() {
        presenter.loadTickers();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_hall_ticker;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InKeLog.logInfo(tag, "onDetachedFromWindow:");
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so the gallery can be
     * touched here directly.
     */
    public void onEventMainThread(PageVisibilityEvent event) {
        int action = event.state;
        InKeLog.logInfo(tag, "tickerLoopListener:action:" + action);
        // action 1 resumes the loop, anything else pauses it
        if (action == 1)
            startLoop();
        else
            stopLoop();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // The item comes from the parent's adapter, and a null item ends the click without action.
        TickerModel model = (TickerModel) parent.getItemAtPosition(position);
        InKeLog.logInfo(tag, "onItemClick:model:" + model);
        if (model == null)
            return;
        InKeLog.logInfo(tag, "onItemClick:model.link:" + model.link);
        // The ticker's link is shown as a toast message.
        AppUtils.showToast(getContext(), model.link);
    }

    @Override
    @Instrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemSelected(this, parent, view, position, id);
        InKeLog.logInfo(tag, "onItemSelected:position:" + position);
        if (position == 0)
            gallery.setSelection(0);
        // The modulo maps a gallery position that can run past the list back onto a ticker index;
        // with 3 tickers, position 7 becomes 1. tickers must already hold items when selection
        // fires.
        position = position % tickers.size();
        currentPosition = position;
        indicator.select(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // on old platforms the indicator bar is placed at the bottom by hand
        if (Build.VERSION.SDK_INT < 8)
            container.layout(left, getMeasuredHeight() - container.getMeasuredHeight(), right, getMeasuredHeight());
    }
}

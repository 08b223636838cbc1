/*
 * Shows the live rooms for one city in a pull-to-refresh list. onShow inflates the layout,
 * normalizes the city name, and wires the back button, scroll listener, presenter refresh listener
 * and adapter before starting the presenter timer; onLoadFinished then sends the first request
 * once. The presenter pushes items through showHallItems, which posts the adapter update to the
 * main thread. The adapter reports its new size back through onCountChanged, which toggles the
 * empty view and preloads some streams. Scrolling to idle asks the presenter to refresh the
 * visible range, and pause and resume stop and restart the timer.
 */
package com.quavatro.ingkee.ui.city.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.city.presenter.CityPresenter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.city.contract.CityListView;
import com.quavatro.ingkee.ui.main.adapter.HomeHallHotAdapter;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ingkee.widget.InkeLoadingView;
import com.quavatro.meelivevideo.utilities.FastServerSelector;

import java.util.ArrayList;

public class CitySearchView extends IngKeeBaseView implements View.OnClickListener,
        AbsListView.OnScrollListener, CityListView, HomeHallHotAdapter.CountChangeListener,
        CompleteCallback {

    public CitySearchView(Context context) {
        super(context);
    }


    /**
     * City label after normalization in onShow; it is passed to the presenter and used as the
     * title.
     */
    private String cityName;
    private ImageButton backButton;
    private TextView titleView;
    private PullToRefreshListView listView;
    private HomeHallHotAdapter adapter;
    private InkeLoadingView loadingView;
    private View emptyView;
    /**
     * Latest AbsListView scroll state. The initial 0 equals SCROLL_STATE_IDLE, so the list counts
     * as idle before any scroll event.
     */
    private int scrollState = 0;

    /**
     * Built by the presenter in onShow and handed to the list for pull-to-refresh.
     */
    private CityPresenter.PullRefreshListener mRefreshListener;

    /**
     * CompleteCallback failure re-issues requestCity(0), the same call onLoadFinished makes for
     * the first load.
     */
    @Override
    public void onFailure() {
        presenter.requestCity(0);
    }

    @Override
    public void onCountChanged(int size) {
        InKeLog.logInfo("CitySearchView", "onListSizeChanged:size: " + size);
        // A size of zero or less shows the empty view and skips both preloading and hideEmptyView.
        if (size <= 0) {
            showEmptyView();
            return;
        }

        // getItems is cast to ArrayList. If that cast throws, the ClassCastException is caught and
        // preloading stops, but the empty view is still hidden below.
        try {
            ArrayList<HallItemModel> itemInfoModels = (ArrayList<HallItemModel>) adapter.getItems();
            if (itemInfoModels != null) {
                for (HallItemModel ii : itemInfoModels) {
                    // An item is preloaded only when it has type 0, a non-empty stream address and
                    // optimal == 1; for example, an item with type 0 and optimal 0 is not
                    // preloaded.
                    if (ii.type == 0 && !TextUtils.isEmpty(ii.live.stream_addr)
                            && ii.live.optimal == 1) {
                        FastServerSelector.preloadLiveStream(ii.live.stream_addr);
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }


        hideEmptyView();
    }

    /**
     * Static, so every instance shares it. Once it is false, the next onResumed that finds
     * laid-out rows skips the presenter refresh and timer start, then sets it back to true.
     */
    public static boolean canRunResume = true;

    /**
     * Created during field initialization with this view as its CityListView, so it already exists
     * when onShow calls setCityName and startTimer.
     */
    private CityPresenter presenter = new CityPresenter(this);
    /**
     * Makes onLoadFinished send the initial requestCity(0) only once per view instance.
     */
    private boolean hasLoaded = false;

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        if (!hasLoaded) {
            presenter.requestCity(0);
            hasLoaded = true;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.city_search_layout);
        // The ViewParam data comes from CityActivity's city_name extra and must be a non-null
        // String.
        String cityname = (String) getViewParam().data;
        // Any name that contains the default location label collapses to exactly that label, so
        // text around the label is dropped.
        if (cityname.contains(InKeApplication.getInstance().getString(R.string.default_user_tab_location))) {
            cityName = InKeApplication.getInstance().getString(R.string.default_user_tab_location);
        } else {
            cityName = cityname;
        }

        presenter.setCityName(cityName);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(cityName);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        loadingView = (InkeLoadingView) findViewById(R.id.inke_hot_loading);
        emptyView = findViewById(R.id.list_emptyview);

        listView = (PullToRefreshListView) findViewById(R.id.listview);

        listView.setOnScrollListener(this);

        mRefreshListener = presenter.createRefreshListener();
        listView.setRefreshListener(mRefreshListener);

        adapter = new HomeHallHotAdapter((Activity) getContext());
        // Registers this view to receive onCountChanged from the adapter.
        adapter.setListener(CitySearchView.this);
        listView.setAdapter(adapter);

        presenter.startTimer();
    }

    @Override
    public void showHallItems(final ArrayList<HallItemModel> hotList) {
        // The adapter and loading view are updated only inside the Runnable on the main-looper
        // handler, so this method can be called from any thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    // This is the same call hideLoading makes, and it runs before the new items
                    // are set.
                    loadingView.isScrollIdle();
                }
                adapter.setItems(hotList);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public boolean isScrollIdle() {
        return scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public void stopRefresh() {
        // Requires onShow to have run, because listView is assigned there.
        listView.finishRefresh();
    }

    @Override
    public void showLoading() {
        // The null check covers calls made before onShow assigns loadingView; hideLoading uses the
        // same guard.
        if (loadingView != null) {
            loadingView.onFailure();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.isScrollIdle();
        }
    }


    @Override
    public void onResumed() {
        super.onResumed();

        // listView is null until onShow runs, so a resume before then does nothing.
        if (listView != null) {
            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            // No rows are laid out yet. Returning here also leaves canRunResume unchanged.
            if (firstPosition == AbsListView.INVALID_POSITION || lastPosition == AbsListView.INVALID_POSITION) {
                return;
            }
            InKeLog.logInfo("CitySearchView", "onResume:canRunResume:"
                    + canRunResume);
            // A false flag is consumed by this resume and restored to true, so only one refresh
            // and timer start are skipped.
            if (!canRunResume) {
                canRunResume = true;
                return;
            }
            presenter.onResume(firstPosition, lastPosition);
            presenter.startTimer();
        }
    }


    @Override
    public void onPaused() {
        super.onPaused();
        InKeLog.logInfo("CitySearchView", "onPause");
        // The pause time is recorded before the timer stops; onResumed restarts the timer later.
        presenter.recordPauseTime();
        presenter.stopTimer();
    }


    @Override
    public void showEmptyView() {
        // Requires onShow to have run, because emptyView is assigned there; hideEmptyView has the
        // same requirement.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is passed to VdsAgent before it is dispatched by view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:

                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // The state is stored before any early return, so isScrollIdle always reflects the latest
        // event.
        scrollState = state;

        InKeLog.logInfo("CitySearchView", "onScrollStateChanged:State " + scrollState);

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            // -1 is AbsListView.INVALID_POSITION, which is returned when no rows are laid out yet.
            if (-1 == firstPosition || -1 == lastPosition) {
                return;
            }
            // 逐项更新
            presenter.refreshCity(firstPosition, lastPosition);
        }
    }

    /**
     * A static main-looper handler shared by every instance; showHallItems uses it to run adapter
     * updates on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
}

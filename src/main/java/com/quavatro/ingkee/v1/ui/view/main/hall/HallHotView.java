/*
 * Shows the hot hall list: it loads a cached home page result on show, then requests the full
 * list, announcements and tickers through LiveCtrl. A response handler object is built for each
 * request type, and each is given this view. showHomePage turns a result into HallItemModel rows,
 * with live rows as type 0 and announcements as type 2. showItems hands the rows to the adapter on
 * the main thread, but only while both the outer pager and this list are idle. The refresh
 * timestamps and intervals are stored on the handler objects and exposed through getters. onShow
 * must run first because it creates every field that later methods use; listeners are registered
 * there and removed on detach, and onResumed/onPaused decide between partial and full refreshes
 * from the time spent paused.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.entity.live.LiveAnnouncementModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.TickerModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.ui.view.main.HallView;
import com.quavatro.ingkee.v1.ui.view.main.TickerView;
import com.quavatro.ingkee.v1.ui.view.main.hall.adapter.HallHotAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall.task.HallPartRefreshTask;
import com.quavatro.ingkee.v1.ui.view.main.hall.task.HallPullToRefreshTask;
import com.quavatro.ingkee.v1.ui.view.main.hall.push.HallLivePushListener;
import com.quavatro.ingkee.v1.ui.view.main.hall.refresh.HallRefreshController;
import com.quavatro.ingkee.v1.ui.view.main.hall.refresh2.AnnouncesRequestHandler;
import com.quavatro.ingkee.v1.ui.view.main.hall.refresh2.HomePageResponseHandler;
import com.quavatro.ingkee.v1.ui.view.main.hall.refresh2.HomePageTopResponseHandler;
import com.quavatro.ingkee.v1.ui.view.main.hall.refresh2.PartRefreshRequestHandler;
import com.quavatro.ingkee.v1.ui.view.main.hall.refresh2.TickerListRequestHandler;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.meelivevideo.utilities.FastServerSelector;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listens to its own list's scroll state, receives load completion and failure through
 * CompleteCallback, and is told by the adapter when the row count changes so it can toggle the
 * empty view.
 */
public class HallHotView extends IngKeeBaseView implements OnScrollListener, CompleteCallback,
        HallHotAdapter.OnCountChangedListener, HallView2 {

    private PullToRefreshListView listView;
    private View emptyView;
    private HallHotAdapter adapter;
    private TickerView tickerView;

    /**
     * These handlers also own the refresh timing state; the last top and part refresh times use -1
     * to mean unset, as hideLoading shows.
     */
    private HomePageResponseHandler fullRefreshHelper;
    private HomePageTopResponseHandler topRefreshHelper;
    private AnnouncesRequestHandler announcementHelper;
    private PartRefreshRequestHandler partRefreshHelper;
    /**
     * Receives the ticker list response, since isScrollIdle passes it to LiveCtrl.getLiveTicker.
     */
    private TickerListRequestHandler hallCacheHelper;

    private HallLivePushListener homeLiveListener;
    /**
     * Its timer is started in onShow and onResumed and stopped in onPaused.
     */
    private HallRefreshController prefetchController;

    public HallHotView(Context context) {
        super(context);
    }

    /**
     * Registering with EventBus is what lets onEventMainThread receive TextHolder events; message
     * 3039 goes to the push listener and 2091 triggers a list refresh.
     */
    private void registerListeners() {
        tickerView.start();
        EventBus.getDefault().register(this);
        MessageCenter.getInstance().addListener(3039, homeLiveListener);
        MessageCenter.getInstance().addListener(2091, hallRefreshListener);
    }

    /**
     * Undoes each registerListeners step, and is called from onDetachedFromWindow.
     */
    private void unregisterListeners() {
        tickerView.stop();
        EventBus.getDefault().unregister(this);
        MessageCenter.getInstance().removeListener(3039, homeLiveListener);
        MessageCenter.getInstance().removeListener(2091, hallRefreshListener);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The layout and list must exist before the handlers and listeners below, because
        // showHomePage and registerListeners use them.
        this.setContentView(R.layout.main_hall_hot);
        listView = (PullToRefreshListView) findViewById(R.id.listview);

        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(new HallPullToRefreshTask(this));

        emptyView = findViewById(R.id.list_emptyview);
        adapter = new HallHotAdapter((Activity) getContext());
        adapter.setCountListener(this);
        listView.setAdapter(adapter);
        // Built here but only added as a list header once showTickers receives a non-empty list.
        tickerView = new TickerView(getContext());
        tickerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        fullRefreshHelper = new HomePageResponseHandler(this);
        topRefreshHelper = new HomePageTopResponseHandler(this);
        announcementHelper = new AnnouncesRequestHandler(this);
        partRefreshHelper = new PartRefreshRequestHandler(this);
        hallCacheHelper = new TickerListRequestHandler(this);

        homeLiveListener = new HallLivePushListener(this);
        // 启动网络拉取调度器
        prefetchController = new HallRefreshController(this);

        // The cache is read on the calling thread, and the rows are built on a background task;
        // showItems then posts the adapter change back to the main thread. A null cache only
        // stores null and returns.
        final HomePageResultModel homeResult = DataCache.getHomePageResult(DataCache.getHomePageRequest()
                .getCacheFileName());
        new SimpleBackgroundTask() {
            @Override
            protected void doInBackground() {
                // 显示大厅缓存数据
                showHomePage(homeResult);
            }
        }.execute();

        prefetchController.startTimer();
        registerListeners();
    }

    /**
     * Makes onLoadFinished send the full request only the first time it is called.
     */
    private boolean hasRefreshed = false;

    @Override
    public void onLoadFinished() {
        InKeLog.logInfo("HallHotView", "refresh:hasRefreshed:" + hasRefreshed);
        if (!hasRefreshed) {
            isScrollIdle();
            hasRefreshed = true;
        }
    }

    /**
     * Message code 2091 starts the list's refresh.
     */
    private MessageListener hallRefreshListener = new MessageListener() {
        @Override
        public void handleMessage(int code, int subCode1, int subCode2, Object dataobj) {
            InKeLog.logInfo("HallHotView", "hallRefreshListener:handleMessage:dataobj:" + dataobj);
            listView.refresh();
        }
    };

    /**
     * Static, so every instance shares it; it moves adapter changes onto the main thread from
     * background work.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays -1 until the first pause; a resume before that gives a gap of the current time plus
     * one, which always takes the over-three-minutes branch.
     */
    private long lastPauseTime = -1;
    /**
     * A false value makes the next onResumed skip its refresh logic once and reset this to true.
     */
    public static boolean canRunResume = true;

    /**
     * Holds the last result given to showHomePage, null included, so refreshPart can rebuild from
     * it.
     */
    private HomePageResultModel homePageResult = null;

    //请求全量拉取
    public void isScrollIdle() {
        // Sends the full request: the home page when both the area and sex choices in PrefsCache
        // are 0, otherwise the aggregation (for example area 0 and sex 2 selects
        // getLiveAggregation); announcements and tickers are requested in both cases.
        InKeLog.logInfo("HallHotView", "requestHomePage：" + "area="
                + PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", 0) + "sex="
                + PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0));
        if (PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", 0) == 0
                && PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0) == 0) {
            LiveCtrl.getHomePage(fullRefreshHelper);
        } else {
            LiveCtrl.getLiveAggregation(fullRefreshHelper);
        }
        LiveCtrl.getLiveAnnouncement(announcementHelper);
        LiveCtrl.getLiveTicker(hallCacheHelper);
    }

    @Override
    public ArrayList<HallItemModel> getItems() {
        // Assumes the adapter returns an ArrayList; the empty fallback list is not the adapter's,
        // so adding to it changes nothing shown.
        ArrayList<HallItemModel> list = (ArrayList<HallItemModel>) adapter.getItems();
        if (list == null) {
            list = new ArrayList<HallItemModel>();
        }
        return list;
    }

    @Override
    public void showItems(final ArrayList<HallItemModel> items) {
        InKeLog.logInfo("HallHotView", "setData");
        AppUtils.logHallScrollState("HallHotView", scrollState, "setData");
        // Rows that arrive while the pager or list is scrolling are dropped, not queued.
        if (!this.isRefreshing()) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(items);
            }
        });
    }

    @Override
    public void showTickers(ArrayList<TickerModel> tickers) {
        InKeLog.logInfo("HallHotView",
                "setTickers:tickers:" + tickers + "headerViewCount:" + listView.getHeaderViewsCount());
        try {
            if (AppUtils.isListEmpty(tickers)) {
                // A header count of 2 or more is taken to mean the ticker is present, and 1 or
                // less to mean it is absent, so the ticker is added or removed at most once per
                // change.
                if (listView.getHeaderViewsCount() >= 2) {
                    tickerView.setVisibility(View.GONE);
                    listView.removeHeaderView(tickerView);
                }
            } else {
                if (listView.getHeaderViewsCount() <= 1) {
                    tickerView.setVisibility(View.VISIBLE);
                    listView.addHeaderView(tickerView);
                }
                tickerView.setTickers(tickers);
            }
        } catch (Exception e) {
            // Exceptions from header changes are printed and swallowed, so the ticker update is
            // simply skipped.
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<HallItemModel> getGroupItems(int groupIndex) {
        return adapter.getGroupItems(groupIndex);
    }

    @Override
    public HashMap<String, HallItemModel> getRoomIdIndex() {
        return adapter.getRoomIdIndex();
    }

    @Override
    public boolean isRefreshing() {
        // Idle only when both the outer page and this list are idle.
        if (HallView.pageScrollState == ViewPager.SCROLL_STATE_IDLE && scrollState == SCROLL_STATE_IDLE) {
            return true;
        }
        return false;
    }

    @Override
    public void dismissLoading() {
        adapter.regroup();
    }

    @Override
    public void onCountChanged(int count) {
        InKeLog.logInfo("HallHotView", "onListSizeChanged:size:" + count);
        // Zero or negative counts show the empty view.
        if (count <= 0) {
            showEmptyView();
        } else {
            ArrayList<HallItemModel> items = (ArrayList<HallItemModel>) adapter.getItems();
            for (HallItemModel item : items) {
                // Preloads the stream of each live row (type 0) that has a stream address and
                // optimal set to 1; type 0 rows built by showHomePage always have live set.
                if (item.type == 0 && !TextUtils.isEmpty(item.live.stream_addr) && item.live.optimal == 1) {
                    FastServerSelector.preloadLiveStream(item.live.stream_addr);
                }
            }
            hideEmptyView();
        }
    }

    @Override
    public void hideLoading() {
        // Sets the top and part refresh times to now only if they are still unset (-1); later
        // calls keep the values already stored.
        if (-1 == topRefreshHelper.lastTopRefreshTime) {
            topRefreshHelper.lastTopRefreshTime = System.currentTimeMillis();
        }
        if (-1 == partRefreshHelper.lastPartRefreshTime) {
            partRefreshHelper.lastPartRefreshTime = System.currentTimeMillis();
        }
        InKeLog.logInfo("HallHotView", "onHomePageRequestStart:lastTopRefreshTime:" + topRefreshHelper.lastTopRefreshTime);
    }

    @Override
    public void reloadData() {
        // Clears on the main thread, in the same way as showItems.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
            }
        });
    }

    @Override
    public void showLoading() {
        // Ends the pull-to-refresh state of the list.
        listView.onRefreshComplete();
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public long getFullRefreshExpireTime() {
        return fullRefreshHelper.fullRefreshInterval;
    }

    @Override
    public long getLastFullRefreshTime() {
        return fullRefreshHelper.lastFullRefreshTime;
    }

    @Override
    public int getTopRefreshExpireTime() {
        return topRefreshHelper.topRefreshInterval;
    }

    @Override
    public long getLastTopRefreshTime() {
        return topRefreshHelper.lastTopRefreshTime;
    }

    @Override
    public long getPartRefreshExpireTime() {
        return partRefreshHelper.partRefreshInterval;
    }

    @Override
    public long getLastPartRefreshTime() {
        return partRefreshHelper.lastPartRefreshTime;
    }

    @Override
    public int getLastVisiblePosition() {
        return listView.getLastVisiblePosition();
    }

    @Override
    public void onFailure() {
        // A failed load retries the whole full request.
        InKeLog.logInfo("HallHotView", "onRefresh");
        isScrollIdle();
    }

    @Override
    public void showHomePage(HomePageResultModel result) {
        InKeLog.logInfo("HallHotView", "handleHomePage:model:" + result);

        homePageResult = result;

        if (result == null) return;
        // A missing or non-positive expire_time becomes 30, giving a 30000 ms full refresh
        // interval; 45 would give 45000. The result object itself is changed.
        if (result.expire_time <= 0) {
            result.expire_time = 30;
        }
        fullRefreshHelper.fullRefreshInterval = result.expire_time * 1000;

        ArrayList<HallItemModel> hotList = new ArrayList<HallItemModel>();
        if (result != null && result.lives != null) {
            for (LiveModel live : result.lives) {
                // Lives with no creator or a creator id of 0 are dropped; kept lives are marked
                // status 1.
                if (live.creator != null && live.creator.id != 0) {
                    HallItemModel item = new HallItemModel();
                    item.type = 0;
                    live.status = 1;
                    item.live = live;
                    hotList.add(item);
                }
            }
        }

        if (AppUtils.isListNotEmpty(announcementHelper.announcements)) {
            for (LiveAnnouncementModel announce : announcementHelper.announcements) {
                HallItemModel item = new HallItemModel();
                item.type = 2;
                item.announce = announce;
                // Announcements are inserted in list order, so earlier inserts shift later ones:
                // with 3 lives and positions 1 and 10, the first goes to index 1 (size 4) and the
                // second is appended at index 4.
                if (announce.position <= hotList.size()) {
                    hotList.add(announce.position, item);
                } else {
                    hotList.add(item);
                }
            }
        }
        this.showItems(hotList);
    }

    @Override
    public HallItemModel getItem(int position) {
        int count = adapter.getCount();
        InKeLog.logInfo("HallHotView", "getItemAtPosition:position:" + position + "count:" + count);
        // The position is a list view position passed to getItemAtPosition; an empty adapter, or
        // any exception from the lookup or cast, gives null.
        if (count > 0) {
            try {
                return (HallItemModel) listView.getItemAtPosition(position);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void refreshPart() {

        // Rebuilds the rows from the stored result so that the current announcements are merged
        // in; it does nothing if that result is null.
        this.showHomePage(this.homePageResult);
    }

    @Override
    public void showMessage(String ids) {
        InKeLog.logInfo("HallHotView", "doPartRefreshRequest:ids:" + ids);
        // Asks for live info on the given ids; the response goes to partRefreshHelper.
        LiveCtrl.getLiveInfos(partRefreshHelper, ids);
    }

    @Override
    public SparseArray<HallItemModel> getCreatorIndex() {
        return adapter.getCreatorIndex();
    }

    @Override
    public void updateItem(HallItemModel item) {
        InKeLog.logInfo("HallHotView", "addModelToFirst");
        // Inserts into the adapter's own list and notifies it on the caller's thread; unlike
        // showItems, this is not posted to mainHandler.
        adapter.getItems().add(0, item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshTop() {
        // Uses the same area and sex choice as isScrollIdle, but sends top-only requests to
        // topRefreshHelper.
        if (PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", 0) == 0
                && PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0) == 0) {
            LiveCtrl.getHomePageTop(topRefreshHelper);
        } else {
            LiveCtrl.getAggregationTop(topRefreshHelper);
        }

    }

    @Override
    public void showEmpty() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Updated by onScrollStateChanged and read by isRefreshing; it starts idle so that the first
     * data can be shown.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        InKeLog.logInfo("HallHotView", "onScrollStateChanged:scrollState:" + scrollState);
        this.scrollState = scrollState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registration done in onShow.
        unregisterListeners();
    }

    /**
     * Describes the execution of onResume; it is built once in the static initializer and used to
     * create a JoinPoint on each onResumed call.
     */
    private static JoinPoint.StaticPart onResumeJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("HallHotView.java", HallHotView.class);
        onResumeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onResume", "com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView", "", "", "", "void"), 195);
    }

    @Override
    public void onResumed() {
        JoinPoint joinPoint = Factory.makeJP(onResumeJoinPoint, this, this);
        // The finally block makes CommonAspect.onResumeView run even if the body throws.
        try {
            super.onResumed();
            InKeLog.logInfo("HallHotView", "onResume:canRunResume:" + canRunResume);
            // When skipped, the prefetch timer stopped by onPaused is not restarted here.
            if (!canRunResume) {
                canRunResume = true;
            } else {
                long currentTime = System.currentTimeMillis();
                InKeLog.logInfo("HallHotView", "onResume:lastPauseTime:" + lastPauseTime + "curTime:" + currentTime);
                long timeBetweenLastPause = currentTime - lastPauseTime;
                InKeLog.logInfo("HallHotView", "onResume:timeBetweenLastPause:" + timeBetweenLastPause);
                // 三分钟内局部刷新
                if (timeBetweenLastPause < 180000L) {
                    InKeLog.logInfo("HallHotView", "onResume:超过三分钟局部刷新");
                    new HallPartRefreshTask(this).execute();
                } else {// 超过三分钟且距上次全量刷新超过五分钟时全量刷新
                    InKeLog.logInfo("HallHotView", "onResume:lastFullRefreshTime:" + fullRefreshHelper.lastFullRefreshTime);
                    long interval = currentTime - fullRefreshHelper.lastFullRefreshTime;
                    if (interval > 300000L) {
                        InKeLog.logInfo("HallHotView", "onResume:距离上次全量刷新超过五分钟全量刷新");
                        this.isScrollIdle();
                    }
                }
                // Restarted in both branches once the skip case is ruled out.
                prefetchController.startTimer();
            }
        } finally {
            CommonAspect.aspectOf().onResumeView(joinPoint);
        }
    }

    @Override
    public void onPaused() {
        super.onPaused();
        InKeLog.logInfo("HallHotView", "onPause");
        // Read by the next onResumed to measure the pause length.
        lastPauseTime = System.currentTimeMillis();
        prefetchController.stopTimer();
    }

    /**
     * EventBus calls this on the main thread for TextHolder events; the area-change text sends a
     * full request and scrolls the list back to the top.
     */
    public void onEventMainThread(TextHolder holder) {
        if (holder.text.equals("CHOICE_HALL_AREA_CHANGE")) {
            isScrollIdle();
            listView.setSelection(0);
        }
    }

}

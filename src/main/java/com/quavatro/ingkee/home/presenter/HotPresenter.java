/*
 * Feeds a hot hall list view from HomeHallHotModel through four request paths: a whole list, a
 * category by hotType, a page range, and a list built from a HallListParam. Each path ends the
 * refresh indicator on its result and passes only non-empty lists to setHallItems. A one-second
 * Timer posts a poll that runs three of these requests plus a chat refresh. A pull-to-refresh
 * listener and hall events call requestHot(0), and onResume picks a page refresh or requestHot(1)
 * from the time since recordPauseTime.
 */
package com.quavatro.ingkee.home.presenter;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.event.HallEvent;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.model.home.HallListLoader;
import com.quavatro.ingkee.model.home.HomeHallHotModel;
import com.quavatro.ingkee.param.HallListParam;
import com.quavatro.ingkee.ui.main.contract.HallBannerView;
import com.quavatro.ingkee.ui.main.view.HomeHallHotView;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 热门列表的业务控制类
 *
 */
public class HotPresenter {
    private static final String TAG = HotPresenter.class.getSimpleName();
    private HallBannerView hotView;
    private HallListLoader hotModel;
    /**
     * Stays true until requestHot starts, and its onFinish hook (run as the request starts) then
     * calls onBannerError and onLoadMoreComplete once. Any empty requestHot result sets it true
     * again, including one from the timer poll.
     */
    private boolean firstLoad;
    /**
     * Null while no poll is scheduled. stopTimer resets it so startTimer can create a new Timer,
     * as a cancelled java.util.Timer takes no new tasks.
     */
    private Timer refreshTimer;
    private long lastPauseTime;

    public HotPresenter(HallBannerView hotView) {
        hotModel = new HomeHallHotModel(new HotCacheCheck());
        firstLoad = true;
        this.hotView = hotView;
    }

    /**
     * Used by the timer poll. An empty result only ends the refresh indicator and keeps the
     * current items.
     */
    public void loadHotList() {
        synchronized (this) {
            hotModel.loadHallList(new ResultCallback<ArrayList<HallItemModel>>() {
                @Override
                public void onResult(ArrayList<HallItemModel> items, int type) {
                    hotView.onRefreshComplete();
                    if (!AppUtils.isListEmpty((List<?>) items)) {
                        hotView.setHallItems(items);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * hotType 0 comes from a pull refresh or a hall event, 1 from onResume after a long pause and
     * 2 from the timer poll. The lock covers only the call into the model, not the later
     * callbacks.
     */
    public void requestHot(int hotType) {
        synchronized (this) {
            hotModel.loadHallCategory(hotType, new ResultCallback<ArrayList<HallItemModel>>() {
                @Override
                public void onResult(ArrayList<HallItemModel> items, int type) {
                    hotView.onRefreshComplete();
                    // Called on every result, empty or not, before the branch.
                    hotView.showRefreshingBanner();
                    if (!AppUtils.isListEmpty((List<?>) items)) {
                        hotView.setHallItems(items);
                    } else {
                        hotView.hideLoadingBanner();
                        firstLoad = true;
                    }
                }

                @Override
                public void onFinish() {
                    if (firstLoad) {
                        firstLoad = false;
                        hotView.onBannerError();
                        hotView.onLoadMoreComplete();
                    }
                }
            });
        }
    }

    /**
     * The timer calls it with -1, -1, and the values go to the model unchanged.
     */
    public void refreshHot(int startId, int count) {
        synchronized (this) {
            hotModel.loadHallPage(startId, count, new ResultCallback<ArrayList<HallItemModel>>() {
                @Override
                public void onResult(ArrayList<HallItemModel> items, int type) {
                    hotView.onRefreshComplete();
                    if (!AppUtils.isListEmpty((List<?>) items)) {
                        hotView.setHallItems(items);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    public void loadHotListWithParam(HallListParam hallListParam) {
        synchronized (this) {
            hotModel.loadHallListWithCallback(new ResultCallback<ArrayList<HallItemModel>>() {
                @Override
                public void onResult(ArrayList<HallItemModel> items, int type) {
                    hotView.onRefreshComplete();
                    // Empty results are dropped, and so are results that arrive while the view
                    // reports it is not loading.
                    if (AppUtils.isListEmpty((List<?>) items)
                            || !hotView.isLoading()) {
                        return;
                    }

                    hotView.setHallItems(items);
                }

                @Override
                public void onFinish() {

                }
            }, hallListParam);
        }
    }

    public HotPullRefreshListener createRefreshListener() {
        return new HotPullRefreshListener();
    }

    public void onResume(int startId, int count) {
        long currentTime = System.currentTimeMillis();
        InKeLog.logInfo(TAG, "onResume:lastPauseTime:" + this.lastPauseTime + "curTime:" + currentTime);

        // lastPauseTime stays 0 until recordPauseTime runs, which makes the gap huge and forces
        // requestHot(1).
        long timeBetweenLastPause = currentTime - this.lastPauseTime;
        InKeLog.logInfo(TAG, "onResume:timeBetweenLastPause:" + timeBetweenLastPause);

        // Example: paused at 500,000 ms and resumed at 650,000 ms gives 150,000, under the 180,000
        // (three minutes) limit, so only the page range is refreshed. Resuming at 700,000 gives
        // 200,000 and a full category reload.
        if (timeBetweenLastPause < 180000L) {
            InKeLog.logInfo(TAG, "onResume:没有超过三分钟局部刷新");
            refreshHot(startId, count);
            return;
        }
        requestHot(1);
    }

    public void startTimer() {
        InKeLog.logInfo(TAG, "startTimer:mTimer: " + this.refreshTimer);
        // Repeated calls while a Timer exists do nothing, so only one poll runs. It fires after
        // one second and every second after.
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
            this.refreshTimer.schedule(new HotTimerTask(), 1000L, 1000L);
        }
    }

    public void stopTimer() {
        InKeLog.logInfo(TAG, "stopTimer:mTimer: " + this.refreshTimer);

        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    public class HotTimerTask extends TimerTask {

        @Override
        public void run() {
            InKeLog.logInfo(TAG, "执行一次刷新");
            // Both pieces of work are posted to HomeHallHotView.mainHandler instead of running on
            // the Timer thread. The second one asks the chat controller to refresh.
            HomeHallHotView.mainHandler.post(new HotPresenter.HotRefreshTask());
            HomeHallHotView.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ModelLocator.getChatController().refreshChat();
                }
            });
        }
    }

    public class HotRefreshTask implements Runnable {

        @Override
        public void run() {
            // Each tick therefore issues three model requests: a category poll, a page refresh
            // with -1, -1 and a full list load.
            requestHot(2);
            refreshHot(-1, -1);
            loadHotList();
        }
    }

    public class HotPullRefreshListener implements RefreshableListView.OnRefreshListener {

        private long lastUpdateTime;

        private Runnable stopRefreshTask;

        public HotPullRefreshListener() {
            lastUpdateTime = -1L;
            stopRefreshTask = new Runnable() {
                @Override
                public void run() {
                    hotView.onRefreshComplete();
                }
            };
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onRefresh() {
            InKeLog.logInfo(TAG, "Pull refresh" + " lastUpdateTime: " + this.lastUpdateTime + " currentMillis: "
                    + System.currentTimeMillis());
            // Drops a pull that comes within 1000 ms of the last accepted one, and Math.abs also
            // drops it when the clock moved back by less than a second. -1 means no pull has been
            // accepted yet.
            if ((-1L != this.lastUpdateTime) && (Math.abs(System.currentTimeMillis() - lastUpdateTime) < 1000)) {
                InKeLog.logInfo(TAG, "刷新频率太快");
                return;
            } else {
                lastUpdateTime = System.currentTimeMillis();
                HomeHallHotView.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The banner is fetched before the category reload, and both run on the
                        // handler's thread.
                        hotView.getBanner();
                        requestHot(0);
                    }
                });
                // Clearing and then reposting keeps one pending stop, so the indicator ends ten
                // seconds after the latest accepted pull even without a result.
                HomeHallHotView.mainHandler.removeCallbacks(this.stopRefreshTask);
                HomeHallHotView.mainHandler.postDelayed(this.stopRefreshTask, 10000L);
                return;
            }
        }

        @Override
        public void onScrollIdle() {
        }
    }

    /**
     * Checker handed to HomeHallHotModel. It reports the view's isLoading state, the same state
     * loadHotListWithParam tests before using its result.
     */
    private class HotCacheCheck implements HomeHallHotModel.ActiveChecker {
        @Override
        public boolean isAvailable() {
            return hotView.isLoading();
        }
    }

    /**
     * A hall event reloads the hot list from page 0, as a pull refresh does.
     */
    public void handleHallEvent(HallEvent event) {
        requestHot(0);
    }

    public void recordPauseTime() {
        lastPauseTime = System.currentTimeMillis();
    }
}

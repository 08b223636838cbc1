/*
 * Throttles pull-to-refresh. A refresh within one second of the last accepted one is ignored.
 * Otherwise the time is recorded, hallListener.isScrollIdle is posted to the main handler, and one
 * stopLoadingTask is rescheduled to call showLoading ten seconds later.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.task;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

/**
 * 下拉刷新，10s 后停止加载
 */
public class HallPullToRefreshTask implements RefreshableListView.OnRefreshListener {

    private HallView2 hallListener;

    /**
     * -1 marks that no refresh has been accepted yet, so the first pull is never throttled.
     */
    private long lastUpdateTime = -1;

    public HallPullToRefreshTask(HallView2 hallListener) {
        this.hallListener = hallListener;
    }


    @Override
    public void onRefreshComplete() {

    }

    /**
     * 下拉刷新做必要的检查（限制时间，1s内不能操作多次下拉刷新）
     */
    @Override
    public void onRefresh() {
        InKeLog.logInfo("HallHotView", "HallPullToRefreshTask:lastUpdateTime:" + lastUpdateTime + "currentMillis:" + System.currentTimeMillis());

        if (-1 != lastUpdateTime) {
            // The difference is taken as an absolute value, so a clock set back by under a second
            // also counts as too soon. For example, a last refresh at 5000 and a current time of
            // 5800 give 800, and the pull is dropped.
            long diff = Math.abs(System.currentTimeMillis() - lastUpdateTime);
            if (diff < 1000) {
                InKeLog.logInfo("HallHotView", "HallPullToRefreshTask:刷新频率太快");
                return;
            }
        }

        lastUpdateTime = System.currentTimeMillis();
        HallHotView.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any returned value is discarded; only the call is made, on the main thread.
                hallListener.isScrollIdle();
            }
        });

        // Cancelling any pending run first keeps a single stop timer, so repeated pulls push the
        // ten-second deadline back instead of queuing several showLoading calls.
        HallHotView.mainHandler.removeCallbacks(stopLoadingTask);
        HallHotView.mainHandler.postDelayed(stopLoadingTask, 10*1000);
    }

    @Override
    public void onLoadMore() {

    }

    private Runnable stopLoadingTask = new Runnable() {
        @Override
        public void run() {
            InKeLog.logInfo("HallHotView", "stopTask:stopLoading:mHallHotListener:" + hallListener);
            // Guards the delayed run against a null listener before calling showLoading.
            if (hallListener == null) {
                return;
            }
            hallListener.showLoading();
        }
    };
}

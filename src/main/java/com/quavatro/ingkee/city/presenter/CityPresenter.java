/*
 * Drives a city hall list view from CitySearchImpl and picks one of two fetch paths: requestCity
 * loads the whole list and refreshCity loads a page range, and both push results into the
 * CityListView. The firstLoad flag links requestCity's onFinish and onResult hooks to decide when
 * the loading and empty views appear. A one-second Timer, a pull-to-refresh listener and onResume
 * all end in these two methods. The timer and pull paths post their work to a handler instead of
 * calling on their own thread. onResume compares against the time stored by recordPauseTime.
 */
package com.quavatro.ingkee.city.presenter;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.model.city.CitySearch;
import com.quavatro.ingkee.model.city.CitySearchImpl;
import com.quavatro.ingkee.home.presenter.HotPresenter;
import com.quavatro.ingkee.ui.city.contract.CityListView;
import com.quavatro.ingkee.ui.city.view.CitySearchView;
import com.quavatro.ingkee.ui.main.view.HomeHallHotView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CityPresenter {

	private static final String TAG = HotPresenter.class.getSimpleName();
	private CityListView cityView;
	private CitySearch cityModel;
	/**
	 * Stays true until a request starts, and the onFinish hook (run as it starts) shows the
	 * loading view only while it is true.
	 * A non-poll request that comes back empty sets it true again, so the next request shows
	 * loading once more.
	 */
	private boolean firstLoad;
	private String cityName;
	/**
	 * Non-null only while a schedule is running. stopTimer sets it back to null so startTimer can
	 * build a fresh Timer, since a cancelled java.util.Timer takes no new tasks.
	 */
	private Timer refreshTimer;
	private long lastPauseTime;

	public CityPresenter(CityListView castView) {
		cityModel = new CitySearchImpl(new CityCacheCheck());
		firstLoad = true;
		cityName = "";
		cityView = castView;
	}

	/**
	 * The null check keeps repeated calls from stacking Timers. The task first fires after one
	 * second and then every second until stopTimer.
	 */
	public void startTimer() {
		InKeLog.logInfo(TAG, "startTimer:mTimer: " + this.refreshTimer);
		if (this.refreshTimer == null) {
			this.refreshTimer = new Timer();
			this.refreshTimer.schedule(new CityPresenter.RefreshTimerTask(), 1000L, 1000L);
		}
	}

	public void setCityName(String city) {
		cityName = city;
	}

	/**
	 * Mode 0 comes from a pull refresh, 1 from onResume after a long pause and 2 from the timer
	 * poll. The lock covers only the call into the model, not the later callbacks.
	 */
	public void requestCity(int mode) {
		synchronized (this) {
			cityModel.requestCity(cityName, mode, new ResultCallback<ArrayList<HallItemModel>>() {
				@Override
				public void onResult(ArrayList<HallItemModel> items, int type) {
					cityView.hideLoading();
					cityView.stopRefresh();
					if (!AppUtils.isListEmpty(items)) {
						InKeLog.logInfo(TAG, "requestCity :" + cityName + " size:" + items.size());
						cityView.hideEmptyView();
						cityView.showHallItems(items);
					} else {
						InKeLog.logInfo(TAG, "requestCity :" + cityName + " is empty.");
						// A poll that finds nothing leaves the current list, firstLoad and the
						// empty view as they are, so the background refresh never flips the screen
						// to empty.
						if (mode == 2)
							return;
						firstLoad = true;
						cityView.showEmptyView();
					}
					return;
				}

				@Override
				public void onFinish() {
					if (firstLoad) {
						firstLoad = false;
						cityView.hideEmptyView();
						cityView.showLoading();
					}
				}
			});
		}
	}

	/**
	 * page and len go to the model unchanged, and the timer passes -1, -1. An empty result only
	 * stops the refresh spinner.
	 */
	public void refreshCity(int page, int len) {
		synchronized (CityPresenter.this) {
			cityModel.requestPartPage(cityName, page, len, new ResultCallback<ArrayList<HallItemModel>>() {
				@Override
				public void onResult(ArrayList<HallItemModel> item, int type) {
					cityView.stopRefresh();
					if (!AppUtils.isListEmpty(item))
						cityView.showHallItems(item);
				}

				@Override
				public void onFinish() {

				}
			});
		}
	}

	public void stopTimer() {
		InKeLog.logInfo(TAG, "stopTimer:mTimer: " + this.refreshTimer);

		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
	}

	public void onResume(int page, int len) {
		long currentTime = System.currentTimeMillis();
		InKeLog.logInfo(TAG, "onResume:lastPauseTime:" + this.lastPauseTime + "curTime:" + currentTime);

		// lastPauseTime is 0 until recordPauseTime runs, so the gap is the whole epoch time and
		// the full reload is chosen.
		long timeBetweenLastPause = currentTime - this.lastPauseTime;
		InKeLog.logInfo(TAG, "onResume:timeBetweenLastPause:" + timeBetweenLastPause);

		// Example: paused at 1,000,000 ms and resumed at 1,120,000 ms gives 120,000, under 180,000
		// (three minutes), so only the page range is refreshed. Resuming at 1,200,000 gives
		// 200,000 and calls requestCity(1).
		if (timeBetweenLastPause < 180000L) {
			InKeLog.logInfo(TAG, "onResume:没有超过三分钟局部刷新");
			refreshCity(page, len);
			return;
		}

		requestCity(1);
	}

	public class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			InKeLog.logInfo(TAG, "执行一次刷新");
			// Hands each tick to HomeHallHotView.mainHandler, so requestCity and refreshCity run
			// there rather than on the Timer's thread.
			HomeHallHotView.mainHandler.post(new CityPresenter.RefreshTask());
		}
	}

	public PullRefreshListener createRefreshListener() {
		return new PullRefreshListener();
	}

	public class RefreshTask implements Runnable {

		@Override
		public void run() {
			requestCity(2);
			refreshCity(-1, -1);
		}
	}

	public class PullRefreshListener implements RefreshableListView.OnRefreshListener {

		private long lastUpdateTime = -1L;
		private Runnable stopRefreshTask = new Runnable() {
			@Override
			public void run() {
				cityView.stopRefresh();
			}
		};

		public PullRefreshListener() {

		}

		@Override
		public void onLoadMore() {
		}

		@Override
		public void onRefresh() {
			InKeLog.logInfo(TAG, "Pull refresh" + " lastUpdateTime: " + this.lastUpdateTime + " currentMillis: "
					+ System.currentTimeMillis());
			// A pull within 1000 ms of the last accepted one is dropped, and Math.abs also drops
			// it when the clock has moved back by less than a second. -1 means no pull has been
			// accepted yet.
			if ((-1 != this.lastUpdateTime) && (Math.abs(System.currentTimeMillis() - this.lastUpdateTime) < 1000)) {
				InKeLog.logInfo(TAG, "刷新频率太快");
				return;
			}

			this.lastUpdateTime = System.currentTimeMillis();
			CitySearchView.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					requestCity(0);
				}
			});

			// Removing before posting keeps a single pending stop, so the spinner stops ten
			// seconds after the latest accepted pull even if no result arrives.
			CitySearchView.mainHandler.removeCallbacks(stopRefreshTask);
			CitySearchView.mainHandler.postDelayed(stopRefreshTask, 10000L);
		}

		@Override
		public void onScrollIdle() {
		}
	}

	public void recordPauseTime() {
		lastPauseTime = System.currentTimeMillis();
	}

	/**
	 * Gate handed to CitySearchImpl, which answers with whether the list is scroll-idle.
	 */
	private class CityCacheCheck implements CitySearchImpl.RefreshGate {

		@Override
		public boolean isReady() {
			return cityView.isScrollIdle();
		}
	}
}

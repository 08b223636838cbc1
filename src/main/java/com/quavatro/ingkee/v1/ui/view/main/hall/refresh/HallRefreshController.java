/*
 * Runs a one-second timer that, on each tick, posts two jobs to HallHotView's main handler. The
 * first decides between a full, top or partial refresh of the hall view; the second refreshes
 * chat. The timer thread only posts, and the decision and view calls run on the handler's thread.
 * startTimer does nothing while a timer exists. stopTimer cancels it and clears the field, so the
 * next start creates a new one.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.refresh;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;
import com.quavatro.ingkee.v1.ui.view.main.hall.task.HallPartRefreshTask;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;

import java.util.Timer;
import java.util.TimerTask;

public class HallRefreshController {

	private HallView2 hallView;

	public HallRefreshController(HallView2 view) {
		this.hallView = view;
	}

	/**
	 * Null while stopped. A cancelled Timer cannot be scheduled again, which is why stopTimer
	 * drops the reference.
	 */
	private Timer refreshTimer;

	public void startTimer() {
		InKeLog.logInfo("HallTimeRefreshController", "HallTimeRefreshController:startTimer:mTimer:" + refreshTimer);
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			// The first tick comes after 1000 ms, then one every 1000 ms.
			refreshTimer.schedule(new RefreshTimerTask(), 1000, 1000);
		}
	}

	public void stopTimer() {
		InKeLog.logInfo("HallTimeRefreshController", "HallTimeRefreshController:stopTimer:mTimer:" + refreshTimer);
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	private class RefreshTimerTask extends TimerTask {
		@Override
		public void run() {
			InKeLog.logInfo("HallTimeRefreshController", "执行一次刷新");
			// The jobs are posted in this order, so on each tick the refresh check runs before the
			// chat refresh.
			HallHotView.mainHandler.post(new RequestHomePageTask());
			HallHotView.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ModelLocator.getChatController().refreshChat();
				}
			});
		}
	}

	/**
	 * 按刷新规则触发全量、顶部或局部刷新
	 */
	private class RequestHomePageTask implements Runnable {

		@Override
		public void run() {
			InKeLog.logInfo("HallTimeRefreshController", "RequestHomePageTask:firstVisiblePosition:" + hallView.getFirstVisiblePosition());
			InKeLog.logInfo("HallTimeRefreshController", "RequestHomePageTask:topRefreshExpireTime:" + hallView.getTopRefreshExpireTime() + "fullRefreshExpireTime:" + hallView.getFullRefreshExpireTime());
			// The checks run in order: full, then top or partial depending on scroll position, and
			// at most one path acts per tick. A last-refresh time of -1 switches off that rule.
			long curTime = java.lang.System.currentTimeMillis();
			InKeLog.logInfo("HallTimeRefreshController", "RequestHomePageTask:curTime:" + curTime);
			InKeLog.logInfo("HallTimeRefreshController", "RequestHomePageTask:lastFullRefreshTime:" + hallView.getLastFullRefreshTime() + "lastTopRefreshTime:" + hallView.getLastTopRefreshTime());
			if (-1 != hallView.getLastFullRefreshTime()) {
				// Example: with the last full refresh at 0 and an expiry of 30000, a time of 30001
				// passes the check because 30001 > 30000; a time of exactly 30000 does not.
				if ((curTime - hallView.getLastFullRefreshTime()) > hallView.getFullRefreshExpireTime()) {// 达到全量刷新的条件
					InKeLog.logInfo("HallTimeRefreshController", "RequestHomePageTask:符合全量刷新的规则");
					// The full-refresh path calls isScrollIdle and returns, skipping the top and
					// partial checks for this tick.
					hallView.isScrollIdle();
					return;
				}
			}
			// First visible position 0 counts as the top; any other position uses the partial
			// rule.
			if (hallView.getFirstVisiblePosition() < 1) {// 处于顶部
				if (-1 != hallView.getLastTopRefreshTime()
						&& (curTime - hallView.getLastTopRefreshTime()) > hallView.getTopRefreshExpireTime()) {// 达到顶部刷新的条件
					InKeLog.logInfo("HallTimeRefreshController", "RequestHomePageTask:符合顶部刷新的规则");
					hallView.refreshTop();
					return;
				}
			} else {// 处于部分可见处于下部
				InKeLog.logInfo("HallTimeRefreshController", "RequestHomePageTask:lastPartRefreshTime:" + hallView.getLastPartRefreshTime() + "curTime:" + curTime + "ExpireTime:" + hallView.getPartRefreshExpireTime());
				if (-1 != hallView.getLastPartRefreshTime()
						&& (curTime - hallView.getLastPartRefreshTime()) > hallView.getPartRefreshExpireTime()) {// 达到局部刷新的条件
					InKeLog.logInfo("HallTimeRefreshController", "RequestHomePageTask:符合局部刷新的规则");
					// A new HallPartRefreshTask is created and executed each time the partial rule
					// matches.
					new HallPartRefreshTask(hallView).execute();
					return;
				}
			}
		}
	}
}

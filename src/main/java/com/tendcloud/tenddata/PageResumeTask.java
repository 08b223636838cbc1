/*
 * Builds a timed page event from a page name, activity and flag, then posts it as message 102 to
 * the HandlerProvider handler; any failure is swallowed.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.os.Message;

final class PageResumeTask implements Runnable {

	final String pageName;
	final Activity activity;
	final boolean apiTypeFlag;

	PageResumeTask(String pageName, Activity activity, boolean apiTypeFlag) {
		this.pageName = pageName;
		this.activity = activity;
		this.apiTypeFlag = apiTypeFlag;
	}

	@Override
	public void run() {
		try {
			Logger2.info("onPause being called! pageName: " + pageName);
			MetricEvent event = new MetricEvent();
			event.params.put("context", activity);
			// A true flag gives apiType 7, false gives 3.
			event.params.put("apiType", apiTypeFlag ? 7 : 3);
			event.params.put("occurTime", String.valueOf(System.currentTimeMillis()));
			event.params.put("pageName", pageName);
			// The event is handled later on the handler's thread, not within run.
			Message.obtain(HandlerProvider.getHandler(), 102, event).sendToTarget();
		} catch (Throwable t) {
			// Stack traces print only when TCAgent.LOG_ON is set.
			if (TCAgent.LOG_ON)
				t.printStackTrace();
		}
	}

}

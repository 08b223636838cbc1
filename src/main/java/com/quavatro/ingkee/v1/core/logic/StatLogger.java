package com.quavatro.ingkee.v1.core.logic;

import com.quavatro.ingkee.model.log.LogReporter;

public class StatLogger {

	/**
	 * 开启数据日志
	 * 
	 * @param roomid
	 *            房间号
	 * @param status
	 *            起播状态
	 * @param status_ext
	 *            Ext状态
	 */

	public static void startStat(final String roomid, final int status,
			final int status_ext) {
		// Passes straight to the LogReporter singleton; nothing is sent from here.
		LogReporter.getInstance().sendBeginLiveLog(roomid, status, status_ext);
	}

	/**
	 * 停止数据日志
	 * 
	 * @param statusFinish
	 *            完成状态
	 */
	public static void stopStat(final String roomid, final int statusFinish,
			final int status_ext) {
		// Reports statusFinish and status_ext for roomid through LogReporter.
		LogReporter.getInstance().sendBeginLiveStatusLog(roomid, statusFinish,
				status_ext);
	}
}

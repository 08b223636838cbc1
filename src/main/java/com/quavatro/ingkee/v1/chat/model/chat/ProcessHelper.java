package com.quavatro.ingkee.v1.chat.model.chat;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import com.quavatro.ingkee.InKeApplication;

import java.util.Iterator;
import java.util.List;

public class ProcessHelper {
	public static String getProcessNameByPid(Context context, int pid) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List procList = manager.getRunningAppProcesses();
		if (procList == null)
			return null;

		for (Iterator iterator = procList.iterator(); iterator.hasNext();) {
			RunningAppProcessInfo procInfo = (RunningAppProcessInfo) iterator.next();
			if (procInfo.pid == pid)
				return procInfo.processName;
		}

		return null;
	}

	/**
	 * app是否运行在后台
	 */
	public static boolean isAppInBackground() {
		ActivityManager activityManager = (ActivityManager) InKeApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = InKeApplication.getInstance().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null || appProcesses.isEmpty()) {
			return false;
		}
		// 本应用进程不在前台
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)) {
				return appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

}

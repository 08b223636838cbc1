package com.quavatro.ingkee.v1.chat.model.chat;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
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
		int importance = getProcessImportance(InKeApplication.getInstance().getPackageName());
		// 本应用进程不在前台
		return importance != 0 && importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * The importance of the running process named processName, or 0 when the system lists none.
	 * Since API 21 the task list holds only this app's own tasks, so this is what tells whether
	 * the app is in front.
	 */
	public static int getProcessImportance(String processName) {
		ActivityManager activityManager = (ActivityManager) InKeApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(processName)) {
					return appProcess.importance;
				}
			}
		}
		return 0;
	}

}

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

		List<RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
		if (appProcesses.isEmpty()) {
			return false;
		}
		// 栈顶Activity不属于本应用
		if (!appProcesses.get(0).topActivity.getPackageName().equals(packageName)) {
			return true;
		}
		return false;
	}

}

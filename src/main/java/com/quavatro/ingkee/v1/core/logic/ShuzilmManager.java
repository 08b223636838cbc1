/*
 * Calls Main.go with the context and AppConfig.adTrackingCode, then on a pool thread waits for a
 * device id to appear in a private preferences file. Once one is found, it becomes
 * AppConfig2.deviceId and is persisted as PHONE_SMID for getSmid, and LogReporter refreshes its
 * log URLs.
 */
package com.quavatro.ingkee.v1.core.logic;

import android.content.Context;
import android.content.SharedPreferences;

import cn.shuzilm.core.Main;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.ThreadPoolManager;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.model.log.LogReporter;

public class ShuzilmManager
{
	/**
	 * Returns "" until init's background task has stored a non-empty device id.
	 */
	public static String getSmid()
	{
		return PrefsCache.getInstance().getString("PHONE_SMID", "");
	}

	public static void init(final Context context) {

		try
		{
			Main.go(context, AppConfig.adTrackingCode,
					null);
	
			// Reading the id can block for up to 6000 ms, so it runs off the calling thread.
			// Exceptions thrown inside the task are not reached by the catch below, which only
			// covers Main.go and scheduling.
			ThreadPoolManager.getInstance().execute(new Runnable() {
	
				@Override
				public void run() {
	
					String deviceId = getDeviceId(context, 6000);
	                  
					
					// An empty id leaves AppConfig2.deviceId, the stored PHONE_SMID and the log
					// URLs untouched.
					if (StringUtils.isNotEmpty(deviceId))
					{
						InKeLog.logInfo("ShuzilmManager", "setDeviceID:" + deviceId);
						AppConfig2.deviceId = deviceId;
						storeSmid(deviceId);
						
						LogReporter.getInstance().refreshLogUrls();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
   
	/**
	 * Reads device_id once, sleeps userTime milliseconds if it was empty, then reads once more.
	 * For package "a.b" the file read is "a.b_dna". If the sleep is interrupted, the empty first
	 * read is what comes back.
	 */
	private static String getDeviceId(Context context, int userTime)
	{

		SharedPreferences sharedPreferences = context.getSharedPreferences(context
		        .getPackageName() + "_dna", Context.MODE_PRIVATE);

		// A null preferences object ends the lookup with "" and no wait.
		if (sharedPreferences == null)
		{
			InKeLog.logInfo("ShuzilmManager", "getDeviceID SharedPreferences is null");
			return "";
		}

		String deviceId = sharedPreferences.getString("device_id", "");

		if (StringUtils.isNotEmpty(deviceId))
		{
			InKeLog.logInfo("ShuzilmManager", "getDeviceID:" + deviceId);
			return deviceId;
		}

		try
        {
			Thread.sleep(userTime);
			deviceId = sharedPreferences.getString("device_id", "");
        }
        catch (InterruptedException e)
        {
	        e.printStackTrace();
        }
		
		if (StringUtils.isNotEmpty(deviceId))
		{
			InKeLog.logInfo("ShuzilmManager", "getDeviceID:" + deviceId);
			return deviceId;
		}
		InKeLog.logInfo("ShuzilmManager", "getDeviceID no return");
		return deviceId;
	}

	
	private static void storeSmid(String deviceId)
	{
		InKeLog.logInfo("ShuzilmManager", "storeSmid:" + deviceId);
		
		PrefsCache.getInstance().putString("PHONE_SMID", deviceId);
		PrefsCache.getInstance().commitEdits();
	}
}

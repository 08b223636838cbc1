/*
 * Runs app startup through one process-wide instance. init registers a DMReceiver on the caller's
 * thread, then starts a max-priority background thread. That thread loads AppConfig3, records
 * whether the client version changed, copies manifest metadata into AppConfig and posts tag,
 * HTTP-DNS and service-info loading to FunTask.handler. It then reads headset and phone settings
 * and starts connectivity monitoring. release unregisters the receiver and empties ConfigStore.
 */
package com.quavatro.ingkee.config;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DeviceInfo;
import com.quavatro.ingkee.common.util.FunTask;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.connection.ConnectionManager;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.model.resource.TagResourceManager;
import com.quavatro.ingkee.receiver.DMReceiver;
import com.quavatro.ingkee.v1.core.manager.UserManager;

/**
 * App初始化
 */
public class AppInit {

	/**
	 * Set true when the version stored under app_client_version differs from
	 * AppConfig.clientVersion, which includes first launch, when the stored default "none" comes
	 * back; nothing here sets it back to false.
	 */
	public static boolean versionChanged = false;

	private static AppInit instance = null;

	private DMReceiver receiver;

	private AppInit() {
	}

	public static AppInit getInstance() {
		synchronized (AppInit.class) {
			if (instance == null) {
				instance = new AppInit();
			}
			return instance;
		}
	}

	private class AppInitTask implements Runnable {
		@Override
		public void run() {

			AppConfig3.init();

			// Runs before the posts below, so the AppConfig fields it fills are set before those
			// tasks start.
			initVersionAndChannel();

			// The three posts run in posting order on FunTask.handler's thread, so HTTP-DNS config
			// is set up before ServiceInfoLoader reads its IP list.
			FunTask.handler.post(new Runnable() {
				@Override
				public void run() {
					TagResourceManager.getInstance().load();
				}
			});

			FunTask.handler.post(new Runnable() {
				@Override
				public void run() {
					// HttpDnsConfigManager's constructor binds its Handler to Looper.myLooper(),
					// so when this post is its first use, its retries run on FunTask.handler's
					// looper.
					HttpDnsConfigManager.getInstance().startRetry();
				}
			});

			FunTask.handler.post(new Runnable() {
				@Override
				public void run() {
					loadServiceInfo();
				}
			});

			AppConfig2.headsetPlugged = DeviceInfo.isHeadsetPlugged();

			DeviceInfo.initPhoneSettings();

			// 网络状态监听初始化
			ConnectionManager.getInstance().init(2);

			InKeLog.logInfo("AppRT",
					"atom:" + UserManager.getInstance().buildRequestParams());
			LogReporter.getInstance().refreshLogUrls();
		}

	}

	private void loadServiceInfo() {
		ServiceInfoLoader serviceInfoLoader = new ServiceInfoLoader();
		serviceInfoLoader.load();
	}

	/**
	 * The receiver field guards registration, so repeated init calls register only one DMReceiver.
	 */
	private void registerReceiver() {
		if (receiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.tencent.auth.BROWSER");
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction("android.intent.action.ACTION_SHUTDOWN");
		filter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);

		filter.addAction("com.tencent.auth.BROWSER");
		filter.addAction(Intent.ACTION_HEADSET_PLUG);

		// Maximum priority puts this receiver ahead of lower-priority ones for ordered broadcasts
		// such as the outgoing-call action.
		filter.setPriority(Integer.MAX_VALUE);

		receiver = new DMReceiver();
		InKeApplication.getInstance().registerReceiver(receiver, filter);
	}

	private void initVersionAndChannel() {
		String preClientVersion = PrefsCache.getInstance().getString(
				"app_client_version", "none");
		// The new version is written at once, so only the first start after a change sees
		// versionChanged set to true.
		if (!preClientVersion.equals(AppConfig.clientVersion)) {
			versionChanged = true;
			PrefsCache.getInstance().putString(
					"app_client_version",
					AppConfig.clientVersion);
			PrefsCache.getInstance().commitEdits();
		}

		// 获取渠道号
		try {
			ApplicationInfo appInfo = InKeApplication.getInstance()
					.getPackageManager()
					.getApplicationInfo(
							InKeApplication.getInstance().getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null && (null != appInfo.metaData)) {
				String channelCode = appInfo.metaData
						.getString("INKE_CHANNEL_CODE");
				if (!TextUtils.isEmpty(channelCode)) {
					AppConfig.channelCode = channelCode;
				}

				String locale = appInfo.metaData.getString("INKE_LC");
				if (!TextUtils.isEmpty(locale)) {
					// Any quote in the value makes it lose its first and last characters, so 'zh'
					// becomes zh.
					if (locale.contains("'")) {
						AppConfig.locale = locale.substring(1,
								locale.length() - 1);
					} else {
						AppConfig.locale = locale;
					}
				}

				String adTrackingCode = appInfo.metaData
						.getString("INKE_ADTRACKING_CODE");
				if (!TextUtils.isEmpty(adTrackingCode)) {
					AppConfig.adTrackingCode = adTrackingCode;
				}

				InKeLog.logInfo("AppRT", "channelCode=" + channelCode
						+ " adtrackingcode=" + adTrackingCode + "" + locale);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Failures are only printed; AppConfig keeps whichever values were set before the
			// exception.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {

		InKeLog.logInfo("AppRT", "init");

		registerReceiver();

		// init returns once the thread starts, so AppConfig fields may still hold their defaults
		// right after it returns.
		Thread appInitThread = new Thread(new AppInitTask(), "sInitThread");
		appInitThread.setPriority(Thread.MAX_PRIORITY);
		appInitThread.start();
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// After clear, ConfigStore.getUrl returns null for every key until ServiceInfoLoader puts
		// entries again.
		if (receiver != null) {
			InKeApplication.getInstance().unregisterReceiver(receiver);
		}

		ConfigStore.getInstance().clear();
	}

	public static String getImageScaleUrl() {
		return ConfigUrl.IMAGE_SCALE.getUrl();
	}

}

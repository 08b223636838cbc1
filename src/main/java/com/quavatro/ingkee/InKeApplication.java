/*
 * Sets up app-wide services when the application is created. onCreate stores the object as the
 * static instance that later calls such as initChat read. It then runs signing, DNS cache, device,
 * image, EventBus, analytics and crash-reporting setup, with some steps limited to the main
 * process. An emulator detected in the main process stops setup early. The object also subscribes
 * to EventBus, so push messages refresh or hide the chat.
 */
package com.quavatro.ingkee;

import android.app.Application;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.AppConfig;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.config.AppInit;
import com.quavatro.ingkee.entity.push.PushModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.model.log.NetworkLogMonitor;
import com.quavatro.ingkee.seven.Secret;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.logic.ShuzilmManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.device.DeviceUtil;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.sina.util.dnscache.DNSCache;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

public class InKeApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static InKeApplication instance;

    private NetworkLogMonitor logService;

    /**
     * Changed only through setMainProcess; false until then.
     */
    private boolean mainProcess = false;

    public static InKeApplication getInstance() {
        return instance;
    }

    public void setMainProcess(boolean isMain) {
        mainProcess = isMain;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        InKeLog.logInfo("IngkeeApplication", "IngkeeApplication:onCreate");
        // Assigned before the process checks below, which pass getInstance() to AppUtils.
        instance = this;

        // 初始化签名
        Secret s = new Secret();
        s.getSignHashCodeFormJNI(this);

        boolean defaultProcess = AppUtils.isMainProcess(getInstance());
        InKeLog.logInfo("IngkeeApplication", "onCreate:defaultProcess:" + defaultProcess);
        if (defaultProcess) {
            AppConfig2.isEmulator = AppUtils.isEmulator(getInstance());

            InKeLog.logInfo("IngkeeApplication", "onCreate:isEmulator:" + AppConfig2.isEmulator);

            // Returning here skips every later step, including DNS, image loading, EventBus and
            // the chat setup.
            if (AppConfig2.isEmulator) {
                return;
            }

            // 发送应用启动时的各种信息
            if (!isMainProcess()) {
                LogReporter. getInstance().sendUserLog(0);
            }
        }

        // 初始化DnsCache
        try {
            // A failure in the DNS cache setup is only printed, and startup continues.
            DNSCache.Init(this, String.valueOf(s.getDNSIdFormJNI()), s.getDNSKeyFormJNI());
            DNSCache.getInstance().preLoadDomains(
                    new String[] { "api.example" });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        DeviceUtil.init(this);

        // 图片缓存
        ImageLoader.init(this);
        // Installs the default bus with these logging settings, so it must come before
        // EventBus.getDefault() registers this object below.
        EventBus.builder().logSubscriberExceptions(true).logNoSubscriberMessages(false).installDefaultEventBus();

        AppInit.getInstance().init();

        initGrowingIO();

        // Bugly 初始化
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        // Registration makes onEventMainThread receive PushModel events on the main thread.
        EventBus.getDefault().register(this);
        initChat();

        // These two services start only in the main process, after every other step.
        if (defaultProcess) {
            ShuzilmManager.init(this);
            logService = new NetworkLogMonitor();
            logService.start();
        }

    }

    public void initGrowingIO() {
        GrowingIO.startWithConfiguration(this,new Configuration("YOUR_GROWINGIO_PROJECT_ID")
                .setURLScheme("growing.YOUR_GROWINGIO_SCHEME_ID")
                .useID()
                .setChannel(AppConfig.channelCode)
                .trackAllFragments()
        );

    }
    
    public void onEventMainThread(PushModel message) {
		// A sys value of 0 refreshes the chat; any other value hides it.
		if (message.sys == 0) {
			ModelLocator.getChatController().refreshChat();
		} else {
			ModelLocator.getChatController().hideChat();
		}
	}

	/**
	 * Static and relies on getInstance(), so it must run after onCreate has set the instance;
	 * outside the main process, or when no user is logged in, it does nothing.
	 */
	public static void initChat() {
		boolean defaultProcess = AppUtils.isMainProcess(getInstance());
		InKeLog.logInfo("IngkeeApplication", "initChat:defaultProcess:" + defaultProcess);
        if (defaultProcess) {
            if (UserManager.getInstance().isLogin()) {
				ModelLocator.getChatController().releaseChat();
            }
        }
	}

    @Override
    public void onTerminate() {
        super.onTerminate();

        AppUtils.sendDefaultRequest(this);

        AppInit.getInstance().release();
    }

}

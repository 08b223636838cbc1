package com.quavatro.ingkee.host;

import android.content.Context;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.config.ConfigStore;
import com.quavatro.ingkee.config.ConfigUrl;

import backend.BackendServer;

/**
 * The host's setting: the app as a phone has it after its first service-info load, pointed at the
 * loopback backend stand-in (the address it keeps in its preferences and the config it caches),
 * so that it never asks the config hosts that its code names.
 */
public class HostApplication extends InKeApplication {

    @Override
    public void onCreate() {
        // A phone finds its servers already up when the app starts.
        try {
            Screens.backend();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A phone's Gallery/Spinner tells its listener only when the selection changes; Robolectric's stand-in does so on every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        getSharedPreferences("duomi_share_preference", Context.MODE_PRIVATE).edit()
                .putString("LIVE_SERVICEINFO", BackendServer.serviceInfoUrl(BackendServer.DEFAULT_PORT))
                .commit();
        // A new process has no default EventBus yet; Robolectric makes a new application per test in one JVM.
        org.robolectric.util.ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.quavatro.ingkee.config.AppInit.class, "instance", null);
        pointAtStandIn();
        // A phone's storage: mounted, with room to spare (the app keeps its logs there before sending them).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        super.onCreate();
        AppUtils2.writeObject(AppUtils2.getServiceInfoCachePath(),
                DataCache.loadServiceInfoFromAsset("config/serviceinfo.config"));
        // As on a phone that is up: the app has read its service info before anyone taps a screen.
        Screens.waitFor(() -> ConfigUrl.IMAGE.getUrl().startsWith("http://127.0.0.1"), 10000);
    }

    /** The app's address table holds the stand-in's addresses from the start (its config is cached on this phone). */
    private static void pointAtStandIn() {
        BackendServer.urls(BackendServer.DEFAULT_PORT).forEach(ConfigStore.getInstance()::put);
    }

    /**
     * Robolectric ends each test's app lifetime here, in the same JVM: the app clears its address
     * table, but its timers and request threads can still run, and they keep the stand-in's addresses.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        pointAtStandIn();
    }
}

// Stand-in for the GrowingIO entry point (not served): starting it hands out the fragment's
// NoOpGrowingIO, and the current page is followed through the fragment's lifecycle registrar.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;

import org.json.JSONObject;

public abstract class GrowingIO {
    private static GrowingIO instance;

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        if (instance == null) {
            configuration.application = application;
            instance = new NoOpGrowingIO();
            CoreManager.getInstance().configuration = configuration;
            new LifecycleCallbacksRegistrarImpl(instance, configuration)
                    .registerActivityLifecycleCallbacks(CoreManager.getInstance());
        }
        return instance;
    }

    protected abstract GrowingIO bindActivity(Activity activity, int width, String title);

    public abstract GrowingIO setCS1(String key, String value);

    public abstract GrowingIO setCS2(String key, String value);

    public abstract GrowingIO setCS3(String key, String value);

    public abstract GrowingIO setCS4(String key, String value);

    public abstract GrowingIO setCS5(String key, String value);

    public abstract GrowingIO setCS6(String key, String value);

    public abstract GrowingIO setCS7(String key, String value);

    public abstract GrowingIO setCS8(String key, String value);

    public abstract GrowingIO setCS9(String key, String value);

    public abstract GrowingIO setCS10(String key, String value);

    public abstract void trackFragment(Activity activity, Fragment fragment);

    public abstract void trackFragment(Activity activity, android.support.v4.app.Fragment fragment);

    public abstract GrowingIO track(String event, JSONObject obj);

    public abstract GrowingIO setChannel(String channel);

    public abstract GrowingIO setPageName(Activity activity, String pageName);

    public abstract GrowingIO setPageName(Fragment fragment, String pageName);

    public abstract GrowingIO setPageName(android.support.v4.app.Fragment fragment, String pageName);

    public abstract GrowingIO setPageGroup(Activity activity, String pageGroup);

    public abstract GrowingIO setPS(Activity activity, String... ps);
}

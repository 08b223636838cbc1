// Stand-in for the GrowingIO core (not served): follows the resumed activity and names the app's
// domain and pages; a broadcast marks that the next refresh starts a new session.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class CoreManager implements Application.ActivityLifecycleCallbacks {
    private static final CoreManager INSTANCE = new CoreManager();
    Configuration configuration;
    private Activity currentActivity;
    private boolean shouldStartNewSession;

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getDomain() {
        return configuration == null || configuration.application == null ? "" : configuration.application.getPackageName();
    }

    public String getPageName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    public String getPageName() {
        return currentActivity == null ? "" : getPageName(currentActivity);
    }

    void onBroadcastReceived() {
        shouldStartNewSession = true;
    }

    boolean shouldStartNewSession() {
        return shouldStartNewSession;
    }

    void setShouldStartNewSession(boolean value) {
        shouldStartNewSession = value;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        SessionManager.refreshSession();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
        SessionManager.resetSessionTime();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

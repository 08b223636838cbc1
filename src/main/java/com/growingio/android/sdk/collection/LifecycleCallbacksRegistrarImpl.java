/*
 * Forwards registration and removal of activity lifecycle callbacks to the Application held in the
 * configuration, so that application must be set before either method is called.
 */
package com.growingio.android.sdk.collection;

import android.app.Application;

class LifecycleCallbacksRegistrarImpl implements ActivityLifecycleCallbacksRegistrar {

    final GrowingIO growingIO;
    final Configuration configuration;

    LifecycleCallbacksRegistrarImpl(GrowingIO growingIO, Configuration configuration) {
        this.growingIO = growingIO;
        this.configuration = configuration;
    }

    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        configuration.application.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unRegisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        configuration.application.unregisterActivityLifecycleCallbacks(callback);
    }

}

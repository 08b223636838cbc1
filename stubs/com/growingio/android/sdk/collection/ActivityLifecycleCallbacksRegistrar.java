// Stand-in for the GrowingIO registrar interface (not served) that the fragment's LifecycleCallbacksRegistrarImpl implements.
package com.growingio.android.sdk.collection;

import android.app.Application;

interface ActivityLifecycleCallbacksRegistrar {
    void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback);

    void unRegisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback);
}

package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Fragment;

/**
 * Receives visibility changes for an activity, a platform fragment or a support fragment. Each
 * visible overload has a matching hidden overload taking the same type.
 */
public interface FragmentTracker {

    /**
     * 监听激活的activity
     * @param activity: 激活的activity
     */
    void onFragmentVisible(Activity activity);

    /**
     * 监听激活的fragment
     * @param fragment: 激活的fragment
     */
    void onFragmentVisible(android.app.Fragment fragment);

    /**
     * 监听激活的support.fragment
     * @param fragment: 激活的fragment
     */
    void onFragmentVisible(android.support.v4.app.Fragment fragment);

    /**
     * 监听失活的activity
     * @param activity: 失活的activity
     */
    void onFragmentHidden(Activity activity);

    /**
     * 监听失活的fragment
     * @param fragment: 失活的fragment
     */
    void onFragmentHidden(android.app.Fragment fragment);

    /**
     * 监听失活的support.fragment
     * @param fragment: 失活的fragment
     */
    void onFragmentHidden(android.support.v4.app.Fragment fragment);

}

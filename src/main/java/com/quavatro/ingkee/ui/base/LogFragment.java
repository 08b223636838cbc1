/*
 * Fragment base class that logs every lifecycle callback under the tag a subclass returns from
 * getLogTag. It also reports pause, resume and user-visible-hint changes to VdsAgent. Each
 * callback logs after its super call, except onCreateView, which logs before delegating.
 */
package com.quavatro.ingkee.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.common.log.InKeLog;

@Instrumented
public abstract class LogFragment extends Fragment {

    public static final String TAG = LogFragment.class.getSimpleName();

    /**
     * This is called from onAttach onward, before onCreate, so it must not rely on state that
     * later callbacks set up.
     */
    protected abstract String getLogTag();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InKeLog.logInfo(getLogTag(), "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        InKeLog.logInfo(getLogTag(), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InKeLog.logInfo(getLogTag(), "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        InKeLog.logInfo(getLogTag(), "onCreateView");
        // A subclass that overrides onCreateView skips this log line unless it calls super.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InKeLog.logInfo(getLogTag(), "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InKeLog.logInfo(getLogTag(), "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        InKeLog.logInfo(getLogTag(), "onDetach");
    }

    @Override
    public void onPause() {
        // VdsAgent is notified before super in onPause and onResume, but after super in
        // setUserVisibleHint.
        VdsAgent.onFragmentPause(this);
        super.onPause();
        InKeLog.logInfo(getLogTag(), "onPause");
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        InKeLog.logInfo(getLogTag(), "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        InKeLog.logInfo(getLogTag(), "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        InKeLog.logInfo(getLogTag(), "onStop");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}

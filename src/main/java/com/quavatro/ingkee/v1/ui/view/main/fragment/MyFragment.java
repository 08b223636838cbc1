/*
 * A fragment that hosts a MyView created in onCreateView, where the view's onShow and
 * onLoadFinished are called before it is returned. Each onResume calls refresh, which forwards to
 * the view's onResumed. refresh does nothing until onCreateView has assigned myView.
 */
package com.quavatro.ingkee.v1.ui.view.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ingkee.ui.base.LogFragment;
import com.quavatro.ingkee.v1.ui.view.main.my.MyView;

public class MyFragment extends LogFragment {

    private MyView myView;


    @Override
    protected String getLogTag() {
        return "MyFragment";
    }

    public void refresh() {
        if (myView != null) myView.onResumed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        myView = new MyView(getActivity());
        myView.onShow();
        myView.onLoadFinished();
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}

/*
 * Tab host that keeps its DMTabButton children in a list built once in onFinishInflate and treats
 * a tab index as a position in that list, not as a child position. Clicks on a DMMainRoomTabButton
 * do not change the selection; a click on a listed button selects it and reports it to the
 * listener with isFromUser true, while setChecked(int) reports false.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * Tab host that tracks its DMTabButton children in a list.
 * 
 */
public class DMMainTabHost extends DMTabHost {

    /**
     * the DMTabButton children, collected on inflate.
     */
    private ArrayList<DMTabButton> tabButtons = null;

    /**
     * Private, so it hides DMTabHost's private method of the same name rather than overriding it,
     * and the public setChecked below calls this one. An index outside the list deselects every
     * button and notifies no one.
     */
    private void setChecked(final int index, final boolean isFromUser) {
        for (int i = 0; i < tabButtons.size(); i++) {
            View view = tabButtons.get(i);
            if (view instanceof DMTabButton) {
                DMTabButton child = tabButtons.get(i);
                child.setSelected(index == i);
                if (index == i) {
                    if (listener != null) {
                        listener.onSelectionChanged(index, isFromUser);
                    }
                }
            }
        }
    }

    /**
     * Create DMMainTabHost,with Context and AttributeSet.
     * 
     * @param context
     *            context
     * @param attrs
     *            AttributeSet
     */
    public DMMainTabHost(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @Instrumented
    public void onClick(final View v) {
        VdsAgent.onClick(this, v);
        if(v instanceof DMMainRoomTabButton){
            return ;
        }
        // The index is found by searching tabButtons, so it counts only DMTabButton children.
        for (int i = 0; i < tabButtons.size(); i++) {
            if (v == tabButtons.get(i)) {
                setChecked(i, true);
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        tabButtons = new ArrayList<DMTabButton>();

        int tabCount = this.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View tabButton = this.getChildAt(i);
            // Every child gets this host as its click listener, including children that are not
            // DMTabButton, whose clicks match nothing in onClick.
            tabButton.setOnClickListener(this);
            if (tabButton instanceof DMTabButton) {
                tabButtons.add((DMTabButton) tabButton);
            }
        }
    }

    @Override
    public void setChecked(final int index) {
        setChecked(index, false);
    }
}

/*
 * Horizontal tab bar whose DMTabButton children select themselves when clicked. onFinishInflate
 * registers this host as their click listener, onClick finds the clicked child's index, and
 * setChecked marks that child selected, clears the others and informs the SelectionListener. The
 * listener's isFromUser flag is true for clicks and false for setChecked(int).
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.v1.ui.widget.listener.SelectionListener;

public class DMTabHost extends LinearLayout implements View.OnClickListener {
    protected SelectionListener listener;

    /**
     * The index is a child position; if the child there is not a DMTabButton, nothing is selected
     * and the listener is not called.
     */
    private void setChecked(final int index, final boolean isFromUser) {
        int tabCount = this.getChildCount();

        for (int i = 0; i < tabCount; i++) {
            View tab = this.getChildAt(i);

            if (tab instanceof DMTabButton) {
                DMTabButton child = (DMTabButton) this.getChildAt(i);
                child.setSelected(index == i);
                if (index == i) {
                    if (listener != null) {
                        listener.onSelectionChanged(index, isFromUser);
                    }
                }
            }
        }

    }

    public DMTabHost(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be null, in which case selection changes are applied without any notice.
     */
    public void setListener(final SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(final View v) {
        VdsAgent.onClick(this, v);
        // The index counts every child, so a child that is not a button placed before a tab shifts
        // the index passed to the listener.
        int tabCount = this.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            if (v == this.getChildAt(i)) {
                setChecked(i, true);
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            // Only DMTabButton children get the listener, so clicks on any other child never reach
            // onClick.
            if(child instanceof DMTabButton)
                child.setOnClickListener(this);
        }
    }

    public void setChecked(final int index) {
        setChecked(index, false);
    }
}

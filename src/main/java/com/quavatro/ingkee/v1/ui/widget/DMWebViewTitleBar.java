/*
 * Title bar view that supplies the title_bar layout to its base class and repaints its background
 * with the global title bar color.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.ingkee.R;

public class DMWebViewTitleBar extends CustomBaseViewRelative {
    public DMWebViewTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.title_bar;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, so any background set earlier is replaced.
        setBackgroundColor(getResources().getColor(R.color.global_titlebar_background));
    }
}

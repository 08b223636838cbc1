/*
 * Builds a swipe-back container for an activity in two calls: init clears the window and decor
 * backgrounds and inflates the SwipeBackLayout, and attach later installs it into the activity.
 * The first edge touch turns the activity translucent so whatever lies beneath can show during the
 * swipe.
 */
package com.quavatro.ingkee.v1.ui.widget.swipelayout.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.widget.swipelayout.SwipeBackLayout;
import com.quavatro.ingkee.v1.ui.widget.swipelayout.SwipeBackUtils;

public class SwipeBackHelper {
    private Activity activity;

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity){
        this.activity = activity;
    }

    /**
     * Returns null until init has inflated the layout, so lookups made before init find nothing
     * here.
     */
    public View findViewById(int id) {
        if (swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }

    public void init() {

        // init background
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);

        swipeBackLayout = (SwipeBackLayout)LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);

        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeBackListener() {

            @Override
            public void onEdgeTouch(int state) {
                SwipeBackUtils.convertActivityToTranslucent(activity);
            }

            @Override
            public void onScrollOverThreshold() {

            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

        });
    }

    /**
     * Needs init to have run first; otherwise swipeBackLayout is still null and this call throws.
     */
    public void attach() {
        swipeBackLayout.attachToActivity(activity);
    }
    
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

}

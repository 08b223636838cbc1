/*
 * Centered loading indicator: the constructor adds a square image sized to one fifteenth of the
 * screen width, onFailure shows the view and starts the loading animation, and isScrollIdle hides
 * it and cancels that animation.
 */
package com.quavatro.ingkee.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;

public class InkeLoadingView extends IngKeeBaseView {
    private ImageView imageView;
    private Animation loadingAnimation;

    public InkeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int screenWidth = AppUtils.getScreenWidth(context);
        // Example: a 1080-pixel-wide screen gives a 72 by 72 image; integer division drops any
        // remainder.
        int imageWidtn = screenWidth / 15;

        imageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidtn, imageWidtn);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setImageResource(R.drawable.inke_loading);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.inke_loading_anim);
        addView(imageView, layoutParams);
        // If the view is already visible when it is built, the animation starts straight away
        // instead of waiting for onFailure to be called.
        if (this.getVisibility() == View.VISIBLE) {
            onFailure();
        }
    }

    public void onFailure() {

        if (imageView != null) {
            imageView.startAnimation(loadingAnimation);
        }
        setVisibility(View.VISIBLE);
    }

    public void isScrollIdle() {
        this.setVisibility(View.GONE);
        if (imageView != null) {
            loadingAnimation.cancel();
        }

    }


}

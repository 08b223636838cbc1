/*
 * Loading screen with two copies of a marquee image scrolling left, plus a camera image and
 * loading text. initViews loads the bitmaps and builds two endlessly repeating animations, which
 * startAnimations and stopAnimations control. hideLoading stops the animations, makes the marquee
 * images transparent and hides the camera and the text.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class RoomLoadingView extends CustomBaseViewRelative {

    private ImageView marqueeImage1;
    private ImageView marqueeImage2;
    private ImageView cameraImage;

    private TranslateAnimation marqueeAnimation1;
    private TranslateAnimation marqueeAnimation2;

    public RoomLoadingView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_loading;
    }

    private void initAnimations() {
        // The cast requires context to be an Activity. Both animations span one screen width.
        int screenWidth = AppUtils.getScreenWidth((Activity) context);
        marqueeAnimation1 = new TranslateAnimation(screenWidth, 0, 0, 0);
        marqueeAnimation1.setRepeatMode(Animation.RESTART);
        marqueeAnimation1.setRepeatCount(Animation.INFINITE);
        marqueeAnimation1.setDuration(5000L);
        marqueeAnimation1.setInterpolator(new LinearInterpolator());

        marqueeAnimation2 = new TranslateAnimation(0, -screenWidth, 0, 0);
        marqueeAnimation2.setRepeatMode(Animation.RESTART);
        marqueeAnimation2.setRepeatCount(Animation.INFINITE);
        marqueeAnimation2.setDuration(5000L);
        marqueeAnimation2.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void initViews() {
        Bitmap marqueeBitmap = null;
        try {
            marqueeBitmap = BitmapUtil.loadBitmap(context, R.drawable.global_marquee);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        marqueeImage1 = (ImageView) findViewById(R.id.img_marquee1);
        marqueeImage2 = (ImageView) findViewById(R.id.img_marquee2);
        if (marqueeBitmap != null) {
            marqueeImage1.setImageBitmap(marqueeBitmap);
            marqueeImage2.setImageBitmap(marqueeBitmap);
        }
        cameraImage = (ImageView) findViewById(R.id.loading_camera);
        cameraImage.setImageBitmap(BitmapUtil.loadBitmap(context, R.drawable.loading_camera));

        initAnimations();
    }

    public void stopAnimations() {
        marqueeAnimation2.cancel();
        marqueeAnimation1.cancel();
    }

    public void startAnimations() {
        // The animations are crossed: image1 moves from 0 to minus the width and image2 from the
        // width to 0. Both shift left one screen in 5000 ms at linear speed, with image2 directly
        // behind image1, and RESTART jumps them back for a continuous strip.
        marqueeImage1.startAnimation(marqueeAnimation2);
        marqueeImage2.startAnimation(marqueeAnimation1);
    }

    public void hideLoading() {
        stopAnimations();
        // An alpha of 0 to 0 over 1 ms with fillAfter leaves both marquee images fully transparent
        // while they still take up layout space.
        Animation animation = new AlphaAnimation(0.0f, 0.0f);
        animation.setRepeatCount(0);
        animation.setDuration(1);
        animation.setFillAfter(true);
        marqueeImage1.startAnimation(animation);  //开始动画
        marqueeImage2.startAnimation(animation);  //开始动画
        // Looked up by id again; this is the same view as cameraImage.
        findViewById(R.id.loading_camera).setVisibility(View.GONE);
        findViewById(R.id.txt_loading).setVisibility(View.GONE);
    }
}

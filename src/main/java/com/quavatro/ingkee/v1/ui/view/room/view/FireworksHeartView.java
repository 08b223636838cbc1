/*
 * Plays a heart celebration overlay: show makes the view visible, loads a spark image and a
 * frame-by-frame heart animation on background tasks, and one second later fades the spark in and
 * runs a scale-and-fade animation on the whole view. hide stops all of it and drops the drawables.
 * Images come from files at YachtResLoader paths when present, otherwise from bundled resources.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.v1.core.manager.YachtResLoader;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class FireworksHeartView extends CustomBaseViewRelative {

    private View sparkView; // 烟花动画背景
    private View heartView; // 烟花动画背景

    private AnimatorSet mainAnimator; // 变大，消失的动画
    private AnimatorSet resetAnimator; // 恢复原始状态的动画
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.fireworks_heart;
    }

    public FireworksHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Posted, so the animators, and the INVISIBLE state set at the end of initAnimators, exist
        // only once the message queue runs this after construction; show and hide must not be
        // called before that.
        post(new Runnable() {
            @Override
            public void run() {
                initAnimators();
            }
        });
    }

    @Override
    protected void initViews() {
        heartView = findViewById(R.id.colorful_heart);
        sparkView = findViewById(R.id.colorful_heart_spark);
    }

    /**
     * Snaps scale and translation back to the start and hides the spark at once, undoing what a
     * previous run left behind.
     */
    private void startAnimations(View view) {
        resetAnimator.start();
        sparkView.startAnimation(fadeOutAnimation);
    }

    /**
     * Runs 1000 ms after show: fades the spark from transparent to opaque over 800 ms and starts
     * the main heart animation; hide removes it if still pending.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            sparkView.startAnimation(fadeInAnimation);
            restartAnimation();
        }
    };

    private void loadHeartAnimation() {
        new SimpleBackgroundTask() {
            @Override
            protected void doInBackground() {
                // Built off the UI thread because it may decode up to 20 image files.
                final AnimationDrawable heartAnim = getHeartAnimDrawable();

                InKeLog.logInfo("FireworksHeartView", "start:heartAnim:" + heartAnim);
                post(new Runnable() {

                    @Override
                    public void run() {
                        // The result is dropped if hide ran while loading, since the view is then
                        // no longer VISIBLE.
                        if (heartAnim == null || getVisibility() != View.VISIBLE) {
                            return;
                        }
                        heartView.setBackgroundDrawable(heartAnim);
                        // Stopping and rewinding to frame 0 makes a reused drawable play from the
                        // start, once, each time show runs.
                        heartAnim.stop();
                        heartAnim.selectDrawable(0);
                        heartAnim.setOneShot(true);
                        heartAnim.start();
                    }
                });
            }
        }.execute();
    }

    private void loadSparkDrawable() {
        new SimpleBackgroundTask() {
            @Override
            protected void doInBackground() {
                final Drawable sparkDrawable = getSparkDrawable();
                InKeLog.logInfo("FireworksHeartView", "start:sparkDrawable:" + sparkDrawable);
                post(new Runnable() {

                    @Override
                    public void run() {
                        if (sparkDrawable == null || getVisibility() != View.VISIBLE) {
                            return;
                        }
                        sparkView.setBackgroundDrawable(sparkDrawable);
                    }
                });
            }
        }.execute();
    }

    private Drawable getSparkDrawable() {
        // Uses the local spark file when it exists, otherwise the bundled spark drawable.
        if (!FileUtil.fileExists(YachtResLoader.getSparkPath())) {
            InKeLog.logInfo("FireworksHeartView", "getSparkDrawable:粒子效果图本地没有");
            return getResources().getDrawable(R.drawable.yacht_heart_spark);
        }
        InKeLog.logInfo("FireworksHeartView", "getSparkDrawable:粒子效果图本地有");
        Bitmap sparkBmp = BitmapUtil.decodeFile(YachtResLoader.getSparkPath());
        InKeLog.logInfo("FireworksHeartView", "getSparkDrawable:bitmap:" + sparkBmp);
        Drawable drawable = new BitmapDrawable(getResources(), sparkBmp);
        return drawable;
    }

    private AnimationDrawable getHeartAnimDrawable() {
        // Local frames are used only when all 20 files exist; one missing file means the bundled
        // animation. A frame that exists but fails to decode is skipped, so the local animation
        // can have fewer than 20 frames, each lasting the duration from the integer resource.
        boolean localHeartPics = checkLocalHeartPics();
        InKeLog.logInfo("FireworksHeartView", "getHeartAnimDrawable:localHeartPics:" + localHeartPics);
        AnimationDrawable animationDrawable;
        if (localHeartPics) {
            InKeLog.logInfo("FireworksHeartView", "getHeartAnimDrawable:本地图片存在");
            animationDrawable = new AnimationDrawable();
            int duration = getResources().getInteger(R.integer.gift_full_heart_anim_frame);
            InKeLog.logInfo("FireworksHeartView", "getHeartAnimDrawable:duration:" + duration);
            for (int i = 0; i < 20; i++) {
                String fileName = YachtResLoader.getHeartPath(i);
                InKeLog.logInfo("FireworksHeartView", "getHeartAnimDrawable:fileName:" + fileName + "i:" + i);
                if (FileUtil.fileExists(fileName)) {
                    Bitmap bitmap = BitmapUtil.decodeFile(fileName);
                    if (BitmapUtil.isBitmapAvailable(bitmap)) {
                        animationDrawable.addFrame(new BitmapDrawable(getResources(), bitmap), duration);
                    }
                }
            }
        } else {
            InKeLog.logInfo("FireworksHeartView", "getHeartAnimDrawable:本地图片不存在");
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.gift_full_heart_anim);
        }
        return animationDrawable;
    }

    private boolean checkLocalHeartPics() {
        for (int i = 0; i < 20; i++) {
            String fileName = YachtResLoader.getHeartPath(i);
            InKeLog.logInfo("FireworksHeartView", "checkLocalHeartPics:fileName:" + fileName + "i:" + i);
            if (!FileUtil.fileExists(fileName)) {
                return false;
            }
        }
        return true;
    }

    protected void initAnimators() {
        mainAnimator = new AnimatorSet();

        // Main timeline: for 2 s the view grows from 1 to 1.15 while fading from opaque to
        // transparent; for the next 2 s it grows from 1.15 to 1.3; then within 10 ms scale and
        // translationY are set back to 1 and 0. Alpha stays 0 until show sets it to 1.
        ObjectAnimator bigScaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[] { 1f, 1.15f });
        bigScaleX.setDuration(2000);

        ObjectAnimator bigScaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[] { 1f, 1.15f });
        bigScaleY.setDuration(2000);

        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", new float[] { 0f, -50f });
        translationY.setDuration(2000);

        ObjectAnimator biggerScaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[] { 1.15f, 1.3f });
        biggerScaleX.setDuration(2000);

        ObjectAnimator biggerScaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[] { 1.15f, 1.3f });
        biggerScaleY.setDuration(2000);

        ObjectAnimator disappearAlpha = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1f, 0f });
        disappearAlpha.setDuration(2000);

        ObjectAnimator toZero0ScaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[] { 1f, 1f });
        toZero0ScaleX.setDuration(10);

        ObjectAnimator toZero0ScaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[] { 1f, 1f });
        toZero0ScaleY.setDuration(10);

        ObjectAnimator toZero0TranslateY = ObjectAnimator.ofFloat(this, "translationY", new float[] { 0f, 0f });
        toZero0TranslateY.setDuration(10);

        // These three 10 ms animators are also played by resetAnimator, so both sets drive the
        // same objects.
        AnimatorSet toZero0AnimatorSet = new AnimatorSet();
        toZero0AnimatorSet.play(toZero0ScaleX).with(toZero0ScaleY).with(toZero0TranslateY);

        mainAnimator.setStartDelay(0);
        mainAnimator.setInterpolator(new LinearInterpolator());
        mainAnimator.play(bigScaleX).with(bigScaleY).with(disappearAlpha).before(biggerScaleX);
        mainAnimator.play(biggerScaleX).with(biggerScaleY).before(toZero0ScaleX);
        // 瞬间恢复原始状态
        mainAnimator.play(toZero0ScaleX).with(toZero0ScaleY).with(toZero0TranslateY);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(800);
        fadeInAnimation.setFillAfter(true);

        resetAnimator = new AnimatorSet();
        resetAnimator.play(toZero0ScaleX).with(toZero0ScaleY).with(toZero0TranslateY);

        // Alpha 0 to 0 over 1 ms with fill-after: hides sparkView almost immediately and keeps it
        // hidden until fadeInAnimation replaces it.
        fadeOutAnimation = new AlphaAnimation(0, 0);
        fadeOutAnimation.setDuration(1);
        fadeOutAnimation.setFillAfter(true);
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        // Alpha is reset because the previous main animation ended at 0.
        setAlpha(1f);
        setVisibility(View.VISIBLE);
        startAnimations(this);
        loadSparkDrawable();
        loadHeartAnimation();
        postDelayed(hideRunnable, 1000);
    }

    protected void restartAnimation() {
        // 心重复放大，消失
        mainAnimator.cancel();
        // Cancel first so a run still in progress starts over from the beginning.
        mainAnimator.start();
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
        // Removing the pending runnable keeps the spark and main animation from starting after
        // hide.
        removeCallbacks(hideRunnable);
        sparkView.clearAnimation();
        fadeInAnimation.cancel();
        sparkView.setBackgroundDrawable(null);

        mainAnimator.cancel();
        // Stops the heart frames and clears both backgrounds so the decoded bitmaps are no longer
        // held by the views.
        AnimationDrawable anim = (AnimationDrawable) heartView.getBackground();
        if (anim != null) {
            anim.stop();
        }
        heartView.setBackgroundDrawable(null);
    }
}

/*
 * Animates a wide bitmap by drawing two view-sized crops of it that slide in opposite directions.
 * start first calls stop, which recycles any earlier bitmap and cancels the animator. It then
 * calls init, which loads the bitmap from YachtResLoader's path, falls back to a bundled drawable,
 * and sets up the crop and destination rectangles. A ValueAnimator sweeps curAnimValue back and
 * forth, each update posts an invalidate, and onDraw derives both crops from that shared offset.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.v1.core.manager.YachtResLoader;

public class YachtWaterView extends View {

    // 屏幕的宽度
    private int screenWidth = 0;

    // 位图的宽度
    private int bitmapWidth = 0;

    // 平移的宽度
    private int translateWidth = 0;

    //绘制位图的画笔
    private Paint paint;

    // 水波的原图位图
    private Bitmap waterBitmap;

    //第一个的原图截取区域
    private Rect srcRect;

    //第二个的原图截取区域
    private Rect dstRect;

    //屏幕的位置
    private RectF destRect;

    private boolean isBitmapOk = false;

    //水波的动画时长
    private int waterDuration = 3000;
    private float curAnimValue = 0;
    private ValueAnimator animator;


    public YachtWaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void init() {
        String yachtWaveFileName = YachtResLoader.getWavePath();
        InKeLog.logInfo("YachtWaterView", "init:yachtWaveFileName:" + yachtWaveFileName);
        waterBitmap = BitmapUtil.decodeFile(yachtWaveFileName);
        boolean isLocalOk = BitmapUtil.isBitmapAvailable(waterBitmap);
        InKeLog.logInfo("YachtWaterView", "init:isLocalOk:" + isLocalOk);
        if (!isLocalOk) {
            waterBitmap = BitmapUtil.loadBitmap(getContext(), R.drawable.yacht_water_one);
        }
        InKeLog.logInfo("YachtWaterView", "init:waterOne:" + waterBitmap);

        isBitmapOk = BitmapUtil.isBitmapAvailable(waterBitmap);
        screenWidth = AppUtils.getScreenWidth(getContext());
        bitmapWidth = waterBitmap.getWidth();// 获取位图的宽度
        // Only the part of the bitmap wider than the screen can scroll, and a bitmap narrower than
        // the screen gives 0 rather than a negative range.
        translateWidth = Math.max(0, bitmapWidth - screenWidth);//平移距离的宽度
        // Dividing by 0.1 gives a speed of 0.1 pixel per millisecond: a 1800 px bitmap on a 1080
        // px screen gives translateWidth 720 and a 7200 ms sweep in each direction.
        waterDuration = (int) (translateWidth / 0.1);
        InKeLog.logInfo("YachtWaterView", "init:waterDuration:" + waterDuration);
        InKeLog.logInfo("YachtWaterView", "init:screenWidth:" + screenWidth);
        InKeLog.logInfo("YachtWaterView", "init:tranlateWidth:" + translateWidth);
        InKeLog.logInfo("YachtWaterView", "init:waterOne:Width:" + waterBitmap.getWidth());

        paint = new Paint();

        // 第一个图像的截取区域
        srcRect = new Rect();
        srcRect.top = 0;
        // The crops take the view height at the moment start runs, so start needs to be called
        // after layout.
        srcRect.bottom = getHeight();


        // 第二个图像的截取区域
        dstRect = new Rect();
        dstRect.top = 0;
        dstRect.bottom = getHeight();

        InKeLog.logInfo("YachtWaterView", "init:getHeight:" + getHeight());
        // 屏幕
        destRect = new RectF();
        destRect.left = 0;
        destRect.top = 0;
        destRect.right = getWidth();
        destRect.bottom = getHeight();
    }

    public void start() {
        // stop must run before init, because init replaces waterBitmap, so an old bitmap would
        // never be recycled and an earlier animator would keep running.
        stop();
        init();

        InKeLog.logInfo("YachtWaterView", "start:mIsBitmapOk:" + isBitmapOk);
        if (!isBitmapOk) {
            return;
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(600);
        startAnimation(alphaAnimation);

        // With REVERSE and INFINITE repeats the offset runs from 0 to translateWidth and back
        // again at the same linear speed, until stop cancels it.
        animator = ValueAnimator.ofFloat(0, translateWidth);

        // setFrameDelay is a static method of ValueAnimator, so this 200 ms delay applies to every
        // animator, not only this one.
        animator.setFrameDelay(200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());//线性插入器
        animator.addUpdateListener(new AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                // Each update stores the offset, and postInvalidate schedules onDraw to redraw
                // with it.
                curAnimValue = Float.parseFloat(animation.getAnimatedValue().toString());
                InKeLog.logInfo("YachtWaterView", "start:mCurAnimValue:" + curAnimValue);
                postInvalidate();
            }
        });
        animator.setDuration(waterDuration).start();
    }

    public void stop() {
        isBitmapOk = false;
        if (waterBitmap != null) {
            waterBitmap.recycle();
            waterBitmap = null;
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All of these are created by the first start, so nothing is drawn before it, and
        // waterBitmap is null again after stop.
        if (srcRect == null || dstRect == null || waterBitmap == null || destRect == null || paint == null) {
            return;
        }

        //更换第一个的截取坐标
        srcRect.left = (int) curAnimValue;
        srcRect.right = (int) (curAnimValue + getWidth());

        // 更换第二个的截取坐标
        dstRect.left = (int) (bitmapWidth - getWidth() - curAnimValue);
        dstRect.right = (int) (bitmapWidth - getWidth() - curAnimValue + getWidth());

        //画第一个
        canvas.drawBitmap(waterBitmap, srcRect, destRect, paint);

        //画第二个
        canvas.drawBitmap(waterBitmap, dstRect, destRect, paint);
    }
}

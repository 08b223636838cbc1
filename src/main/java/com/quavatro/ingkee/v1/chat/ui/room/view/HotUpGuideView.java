/*
 * Runs the hot-up guide: a sliding arrow over a back image, plus a tip image shown only once.
 * showGuide stores the remaining count, makes the view visible and schedules an automatic
 * tuck-away after DELAY_TIME. A tap on the back image either asks for confirmation or slides the
 * arrow back out, depending on guideState. Confirming calls UserManager.applyHotUp: result code 0
 * slides the whole guide away, and any other code shows a toast. The animating and requesting
 * flags keep animations and requests from overlapping, and all timed or posted work runs through a
 * handler bound to the main looper.
 */
package com.quavatro.ingkee.v1.chat.ui.room.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.v1.chat.model.home.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class HotUpGuideView extends CustomBaseViewRelative {

    /**
     * what code of the delayed message that tucks the arrow away and hides the tip.
     */
    private static final int MSG_GUIDE_HIDE = 1;
    /**
     * Auto-hide delay in milliseconds (5 seconds).
     */
    private static final int DELAY_TIME = 5000;
    // State 0: arrow is out, a tap asks for confirmation; state 1: arrow is tucked away, a tap brings it back
    private static final int GUIDE_STATE_CLOSED = 0;
    private static final int GUIDE_STATE_OPEN = 1;

    private ImageView arrowBackView;
    private ImageView arrowView;
    private ImageView firstTipView;
    /**
     * Set by showGuide and used only in the confirmation dialog text.
     */
    private int remainingCount;
    /**
     * Set when an animation starts and cleared in its onAnimationEnd; while it is true, new
     * animations and taps are ignored.
     */
    private boolean animating;
    /**
     * True from the moment the dialog opens until it is cancelled or the server answers; it blocks
     * taps and hideArrow.
     */
    private boolean requesting;
    private int guideState = GUIDE_STATE_CLOSED;
    /**
     * Bound to the application's main looper, so anything posted or delivered here runs on the UI
     * thread.
     */
    private Handler handler = new Handler(InKeApplication.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Handling any message drops every other queued hide. For example, if showGuide runs
            // twice, the first hide that fires cancels the second.
            if (handler.hasMessages(MSG_GUIDE_HIDE)) {
                handler.removeMessages(MSG_GUIDE_HIDE);
            }

            if (msg.what == MSG_GUIDE_HIDE) {
                // hideArrow may return early, but the tip is hidden either way.
                hideArrow();
                firstTipView.setVisibility(View.INVISIBLE);
            }
        }
    };

    public HotUpGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lv_hotup;
    }

    @Override
    protected void initViews() {
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        arrowBackView = (ImageView) findViewById(R.id.iv_arrow_back);
        firstTipView = (ImageView) findViewById(R.id.iv_first_tip);

        arrowBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Any tap hides the tip, even when the tap is then ignored because of the flags.
                firstTipView.setVisibility(View.INVISIBLE);
                if (animating || requesting) {
                    return;
                }
                if (guideState == GUIDE_STATE_CLOSED) {
                    showConfirmDialog();
                } else {
                    showArrowAnimation();
                }
            }
        });

        firstTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                firstTipView.setVisibility(View.INVISIBLE);
            }
        });
        // The stored flag reads true until it is first written, so the tip appears on the first
        // run only and the flag is saved as false right away.
        if (isFirstTipShown()) {
            markFirstTipShown();
            setGuideVisibility(true);
        } else {
            setGuideVisibility(false);
        }
    }

    public void showGuide(int count) {
        remainingCount = count;

        // Visibility is posted so that callers on any thread are served; the hide timer starts at
        // the same moment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
        handler.sendMessageDelayed(handler.obtainMessage(MSG_GUIDE_HIDE), DELAY_TIME);
    }

    private void showArrowAnimation() {
        if (animating) {
            return;
        }

        animating = true;
        arrowView.layout(arrowView.getLeft(), arrowView.getTop(), arrowView.getRight(), arrowView.getBottom());
        // The static 90° rotation is offset by the -90° animated turn at the end of the slide, so
        // the arrow finishes at a net 0°.
        arrowView.setRotation(90);

        AnimationSet set = new AnimationSet(false);
        // Slides from 155 px to the left back to its laid-out position over 500 ms.
        TranslateAnimation translateAnim = new TranslateAnimation(-155, 0, 0, 0);
        translateAnim.setDuration(500);
        translateAnim.setFillAfter(true);
        translateAnim.setFillEnabled(true);
        set.addAnimation(translateAnim);

        // Turns about the view's centre, starting only after the 500 ms slide and lasting 20 ms.
        RotateAnimation rotateAnim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(20);
        rotateAnim.setStartOffset(500);
        rotateAnim.setFillAfter(true);
        rotateAnim.setFillEnabled(true);
        set.addAnimation(rotateAnim);

        // This fade is not part of the set; it fades the back image in on its own over the same
        // 500 ms.
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(500);
        alphaAnim.setFillAfter(true);
        alphaAnim.setFillEnabled(true);

        set.setFillAfter(true);
        set.setFillEnabled(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                guideState = GUIDE_STATE_CLOSED;
                // Showing the arrow again re-arms the 5-second auto-hide.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_GUIDE_HIDE), DELAY_TIME);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        arrowView.startAnimation(set);
        arrowBackView.startAnimation(alphaAnim);
    }

    private void hideArrow() {
        if (animating || requesting) {
            return;
        }
        if (arrowView.getVisibility() == View.INVISIBLE) {
            return;
        }
        animating = true;

        // Removes any pending hide so it does not fire again after this animation.
        if (handler.hasMessages(MSG_GUIDE_HIDE)) {
            handler.removeMessages(MSG_GUIDE_HIDE);
        }

        // Clearing the previous filled animation and resetting the rotation makes this one start
        // from the arrow's plain laid-out pose.
        arrowView.clearAnimation();
        arrowView.setRotation(0);

        AnimationSet set = new AnimationSet(false);
        // Turns -90° in the first 50 ms; the slide below starts at 50 ms and moves 155 px left
        // until 550 ms, while the back image fades out over 520 ms.
        RotateAnimation rotateAnim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(50);
        rotateAnim.setFillAfter(true);
        rotateAnim.setFillEnabled(true);
        set.addAnimation(rotateAnim);

        TranslateAnimation translateAnim = new TranslateAnimation(0, -155, 0, 0);
        translateAnim.setStartOffset(50);
        translateAnim.setDuration(500);
        translateAnim.setFillAfter(true);
        translateAnim.setFillEnabled(true);
        set.addAnimation(translateAnim);

        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(520);
        alphaAnim.setFillAfter(true);
        alphaAnim.setFillEnabled(true);

        set.setFillAfter(true);
        set.setFillEnabled(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // In this state the arrow is tucked away, so the next tap slides it back out
                // instead of asking to confirm.
                guideState = GUIDE_STATE_OPEN;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        arrowView.startAnimation(set);
        arrowBackView.startAnimation(alphaAnim);
    }

    private void showConfirmDialog() {
        if (requesting) {
            return;
        }
        // Set before the dialog is shown so that repeated taps cannot open a second one.
        requesting = true;
        TipDialog dialog = new TipDialog(context);
        dialog.setCancelText("取消");
        dialog.setConfirmText("确认");
        dialog.setContent("上热门剩余次数：" + remainingCount + "，确认上热门？");
        dialog.setListener(new TipDialog.TipDialogListener() {
            @Override
            public void onConfirm(TipDialog dialog) {
                // requesting stays true until requestHotUp gets its result.
                dialog.cancel();
                requestHotUp();
            }

            @Override
            public void onCancel(TipDialog dialog) {
                // Cleared before hideArrow is called, because hideArrow returns early while a
                // request is flagged.
                requesting = false;
                dialog.cancel();
                hideArrow();
            }
        });
        dialog.show();
    }

    private void requestHotUp() {
        UserManager.getInstance().applyHotUp(new ResultCallback<String>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String s, int code) {
                // Cleared before branching, so after a failure a later tap can try again.
                requesting = false;
                if (code == 0) {
                    // Posted to the main-looper handler so that the animation starts on the UI
                    // thread whichever thread delivers the result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideGuide();
                        }
                    });
                } else {
                    if (TextUtils.isEmpty(s)) {
                        // An empty server message is replaced with a generic retry text before the
                        // toast.
                        s = "申请失败，请稍后重试";
                    }
                    ToastHelper.show(s);
                }
            }
        });
    }

    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted the same way as showGuide's VISIBLE, so the two apply in the order they
                // were called.
                setVisibility(View.GONE);
            }
        });
    }

    private void hideGuide() {
        if (animating) {
            return;
        }
        animating = true;

        arrowView.clearAnimation();
        arrowView.setRotation(0);

        AnimationSet set = new AnimationSet(false);
        // Moves the arrow 300 px up over 500 ms while the back image fades out in 10 ms.
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, -300);
        translateAnim.setDuration(500);
        translateAnim.setFillEnabled(true);
        translateAnim.setFillAfter(true);
        set.addAnimation(translateAnim);

        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(10);
        alphaAnim.setFillAfter(true);
        alphaAnim.setFillEnabled(true);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaving both images INVISIBLE makes any later hideArrow return at its visibility
                // check.
                arrowView.setVisibility(View.INVISIBLE);
                arrowBackView.setVisibility(View.INVISIBLE);
                arrowView.clearAnimation();
                arrowBackView.clearAnimation();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        arrowView.startAnimation(set);
        arrowBackView.startAnimation(alphaAnim);
    }

    private boolean isFirstTipShown() {
        // Defaults to true when the key has never been written.
        return PrefsCache.getInstance().getBoolean("first_hotup_tip", true);
    }

    private void markFirstTipShown() {
        PrefsCache.getInstance().putBoolean("first_hotup_tip", false);
        // Commits the edit so that the tip stays suppressed on later runs.
        PrefsCache.getInstance().commitEdits();
    }

    private void setGuideVisibility(boolean visible) {
        // INVISIBLE keeps the tip's space in the layout, unlike GONE.
        firstTipView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}

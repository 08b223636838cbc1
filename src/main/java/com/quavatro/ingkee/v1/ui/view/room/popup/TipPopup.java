/*
 * Shows a short text tip in a PopupWindow placed just above or just below an anchor view, then
 * hides it after a delay. The constructor picks one of two layouts and applies the background, and
 * create is the only public way to build one. showAbove and showBelow set the text, compute screen
 * coordinates from the anchor's on-screen location and the tip's measured size, show the window,
 * then schedule its dismissal on a Handler shared by all tips.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;

/**
 * 房间内pop提示框
 */
public class TipPopup extends PopupWindow {

    private Activity activity;

    /**
     * Static, so one Handler serves every tip; each pending dismissal keeps its popup referenced
     * until it runs.
     */
    private static Handler handler = new Handler();

    private View contentView;

    private TextView contentText;

    /**
     * Default dismissal delay in milliseconds, used by the two-argument show methods and replaced
     * by setDuration.
     */
    private int duration = 3 * 1000;

    @SuppressLint("InflateParams")
    private TipPopup(Activity activity, boolean out_side_touchable, int resId, boolean tip_down) {
        super(activity);

        this.activity = activity;

        // tip_down selects the layout variant; resId is then set as the background of whichever
        // root was inflated, so it must name a drawable or color resource.
        if (!tip_down) {
            contentView = this.activity.getLayoutInflater().inflate(R.layout.popup_tip, null);
        } else {
            contentView = this.activity.getLayoutInflater().inflate(R.layout.popup_down_tip, null);
        }


        contentView.setBackgroundResource(resId);

        this.setContentView(this.contentView);

        contentText = (TextView) contentView.findViewById(R.id.txt_content);

        this.setAnimationStyle(R.style.popup_animation);

        this.setClippingEnabled(true);

        this.setFocusable(false);

        this.setWidth(LayoutParams.WRAP_CONTENT);

        this.setHeight(LayoutParams.WRAP_CONTENT);

        this.setOutsideTouchable(out_side_touchable);


        // A transparent window background leaves only the content's own background visible.
        Drawable bgDrawable = this.activity.getResources().getDrawable(R.color.transparent_color);

        this.setBackgroundDrawable(bgDrawable);
    }

    public static TipPopup create(Activity activity, boolean out_side_touchable, int resId, boolean tip_down) {
        return new TipPopup(activity, out_side_touchable, resId, tip_down);
    }

    /**
     * delay is in milliseconds, as postDelayed expects.
     */
    private void dismissDelayed(final int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.dismissPopup(TipPopup.this);
                TipPopup.this.dismiss();
            }
        }, delay);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void showAbove(View parent, String text) {
        showAbove(parent, text, duration);
    }


    /**
     * The third argument is passed straight to dismissDelayed, so it is a delay in milliseconds.
     */
    public void showAbove(View parent, String text, int seconds) {
        this.setText(text);

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        InKeLog.logInfo("TipPopup", "location[0]:" + location[0] + "location[1]:" + location[1]);

        // Centers the tip on the anchor: an anchor at x 100 with width 200 and a tip 80 wide gives
        // 100 + 100 - 40 = 160.
        int x = location[0] + parent.getWidth() / 2 - this.getWidth() / 2;

        // Puts the tip's bottom 5 px above the anchor's top: an anchor top at 500 and a tip height
        // of 60 give 435.
        int y = location[1] - this.getHeight() - 5;

        if (this instanceof PopupWindow) {
            VdsAgent.showAtLocation((PopupWindow) this, parent, Gravity.NO_GRAVITY, x, y);
        } else {
            this.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        }
        dismissDelayed(seconds);
    }


    public void setText(String text) {
        contentText.setText(text);
    }


    public void showBelow(View parent, String text) {
        showBelow(parent, text, duration);
    }


    public void showBelow(View parent, String text, int duration) {
        setText(text);

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        InKeLog.logInfo("TipPopup", "location[0]:" + location[0] + "location[1]:" + location[1]);

        int x = location[0] + parent.getWidth() / 2 - this.getWidth() / 2;

        // Starts below the anchor's bottom by half the tip's height plus 5 px: top 500, anchor
        // height 40 and tip height 60 give 575.
        int y = location[1] + parent.getHeight() + this.getHeight() / 2 + 5;

        if (this instanceof PopupWindow) {
            VdsAgent.showAtLocation((PopupWindow) this, parent, Gravity.NO_GRAVITY, x, y);
        } else {
            this.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        }
        dismissDelayed(duration);
    }

    /**
     * Both size getters return the content's measured size; measuring with a spec of 0
     * (unspecified) lets the content take its natural size, so they work before the popup is
     * shown.
     */
    public int getHeight() {
        contentView.measure(0, 0);
        return contentView.getMeasuredHeight();
    }

    public int getWidth() {
        contentView.measure(0, 0);
        return contentView.getMeasuredWidth();
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }
}

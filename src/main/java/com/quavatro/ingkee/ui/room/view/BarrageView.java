/*
 * Slides one barrage row across the screen inside a given RelativeLayout. The constructor inflates
 * the row into the container once. Each show call binds a BarrageSender to the row, measures
 * widths, then slides the whole container from beyond the right edge to beyond the left edge at a
 * fixed speed. sender and the animating flag hold for one slide only: at the end the sender is
 * cleared, the flag is reset and a BarrageAnimationEndEvent is posted, so callers can check
 * isAnimating before the next show. Tapping the avatar opens a user info dialog for the current
 * sender.
 */
package com.quavatro.ingkee.ui.room.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.event.BarrageAnimationEndEvent;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import de.greenrobot.event.EventBus;

public class BarrageView implements View.OnClickListener {
    private Activity activity;
    private BarrageSender sender;
    private View barrageView;
    private SimpleDraweeView iconView;
    private SimpleDraweeView authView;
    private TextView nameView;
    private TextView messageView;
    private RelativeLayout container;

    private int screenWidth;
    private int containerWidth;

    private int duration;
    private boolean animating = false;

    /**
     * Static, so setMargin on any instance changes it for every BarrageView; it widens both the
     * start offset and the duration.
     */
    private static int margin = 0;
    private static Context appContext = InKeApplication.getInstance().getApplicationContext();

    public BarrageView(Activity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and then added, so the row gets the container's default layout
        // params, not those of its layout root.
        barrageView = LayoutInflater.from(appContext).inflate(R.layout.barrage_add_view, null);

        iconView = (SimpleDraweeView) barrageView.findViewById(R.id.img_barrage_icon);
        authView = (SimpleDraweeView) barrageView.findViewById(R.id.img_barrage_auth);
        nameView = (TextView) barrageView.findViewById(R.id.tv_barrage_name);
        messageView = (TextView) barrageView.findViewById(R.id.tv_barrage_message);

        iconView.setOnClickListener(this);

        container.addView(barrageView);
    }

    /**
     * Fills the views from sender, then derives duration from the travel width at 200 px per
     * second. With a 1080 px screen, a 400 px container and margin 0, (1080 + 400 + 0) * 1000 /
     * 200 gives 7400 ms. sender must be non-null.
     */
    private void bindViews() {

        // icon
        RoomBarrageView.loadAvatar(iconView, sender.getIcon());

        // auth
        int authType = sender.getAuthImage();
        if (0 == authType) {
            authView.setVisibility(View.GONE);
        } else {
            authView.setVisibility(View.VISIBLE);
            AppUtils.setUserTypeIcon(authView, authType);
        }

        // name
        nameView.setText(sender.getName());

        // message
        messageView.setText(sender.getMessage());

        // measure widths
        measureWidths();

        // animation duration
        duration = (screenWidth + containerWidth + margin) * 1000 / 200; //px per sec

        // keep the message at least as wide as the name
        nameView.measure(0, 0);
        // The minimum message width needs the name's laid-out width, so it is applied on the next
        // global layout. The listener removes itself, so it runs once per show.
        nameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                nameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int minWidth = nameView.getWidth() + RoomBarrageView.dpToPx(appContext, 30);
                messageView.setMinWidth(minWidth);
            }
        });

        int myUid = UserManager.getInstance().getUid();
        // The current user's own barrages, and those sent to them, get a different colour. The
        // background must be a GradientDrawable for the cast.
        if (sender.getUserModel().id == myUid || sender.getToUserId() == myUid) {
            ((GradientDrawable) messageView.getBackground()).setColor(Color.argb(0x75, 0xff, 0x33, 0x99));
        } else {
            ((GradientDrawable) messageView.getBackground()).setColor(Color.argb(0x7f, 0x33, 0x33, 0x33));
        }

    }

    private void startAnimation() {
        animating = true;

        AnimatorSet animatorSet = new AnimatorSet();
        // Animates the container rather than just the row, moving linearly from margin pixels
        // beyond the right screen edge to 10 dp past its own width off the left edge.
        animatorSet.play(ObjectAnimator.ofFloat(container, "translationX", screenWidth + margin, -(containerWidth + RoomBarrageView.dpToPx(appContext, 10))));
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(duration).start();
        // The end callback clears the sender before dropping the flag and posting the event, so a
        // subscriber that calls show from the event keeps its new sender.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clearSender();
                animating = false;
                EventBus.getDefault().post(new BarrageAnimationEndEvent());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    private void measureWidths() {
        screenWidth = AppUtils.getScreenWidth(appContext);
        container.measure(0, 0);
        containerWidth = container.getMeasuredWidth();
    }

    public void clearSender() {
        sender = null;
    }

    public void setMargin(int pMargin) {
        this.margin = pMargin;
    }

    public void show(BarrageSender sender) {
        this.sender = sender;
        bindViews();
        startAnimation();
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // sender is null once a slide ends, so this relies on the tap landing while the
            // barrage is on screen. Room creators get MyRoomUserInfoDialog.
            case R.id.img_barrage_icon:
                RoomUserInfoBaseDialog infoDialog = null;
                if (RoomManager.isCreator()) {
                    infoDialog = new MyRoomUserInfoDialog(activity);
                    infoDialog.showUser(sender.getUserModel(), true, null);
                    infoDialog.setUserActionListener(RoomManager.getInstance().userInfoListener);
                } else {
                    infoDialog = new RoomUserInfoDialog(activity);
                    infoDialog.showUser(sender.getUserModel(), true, null);
                    infoDialog.setUserActionListener(RoomManager.getInstance().userInfoListener);
                }
                infoDialog.show();
                break;
        }
    }
}

/*
 * Shows a centered dialog that announces an upcoming live broadcast. The constructor inflates the
 * layout, binds the announcement's creator and starts a countdown to the announced start time that
 * updates once a second. Binding the creator fills in the name, portrait, rank icon and gender at
 * once. It then sends two asynchronous requests, whose handlers later set the follow button's
 * state and show the portrait of the creator's top gift contributor. The countdown runs on a Timer
 * thread that hands each tick to a Handler, and the timer is cancelled when the dialog leaves the
 * window.
 */
package com.quavatro.ingkee.v1.ui.view.main.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.entity.live.LiveAnnouncementModel;
import com.quavatro.ingkee.entity.user.GiftContributorListModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserRelationModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class LiveAdvanceNoticeDialog extends CommonDialog {

    /**
     * 直播Activity
     */
    protected Activity activity;

    /**
     * 预告公告
     */
    private LiveAnnouncementModel announcement = null;

    /**
     * 用户
     */
    private UserModel user = null;

    /**
     * 关闭按钮
     */
    private ImageView closeButton;

    /**
     * 头像
     */
    private SimpleDraweeView userPortrait;

    /**
     * 类型
     */
    private SimpleDraweeView userTypeImage;

    /**
     * MVP
     */
    private SimpleDraweeView mvpPortrait;
    /**
     * Container for the top contributor's portrait; only giftContributorListener makes it visible,
     * and only when at least one contributor comes back.
     */
    private View mvpLayout;

    /**
     * 名字
     */
    private TextView nameText;

    /**
     * 性别
     */
    private ImageView genderImage;

    /**
     * 开播倒计时
     */
    private TextView countdownText;
    /**
     * Created in startCountdown and cancelled in onDetachedFromWindow; the null check there covers
     * the case where it was never created.
     */
    private Timer countdownTimer;

    /**
     * Holds the follow controls; bindUser hides it when the creator is the logged-in user.
     */
    private View operContainer;

    /**
     * 关注
     */
    private Button followButton;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * initializes this class; Timer ticks go through it so the TextView is not updated on the
     * Timer's own thread.
     */
    private static final Handler uiHandler = new Handler();
    /**
     * Recomputes the label from the current clock on every tick rather than counting down a stored
     * value. announce_time is in seconds, so it is scaled to milliseconds to match
     * currentTimeMillis (for example, 1,000 s becomes 1,000,000 ms). The L suffix makes the
     * product a long.
     */
    private Runnable countdownTask = new Runnable () {
        @Override
        public void run() {
            setCountdownText(CalendarUtil.getCountdownText(System.currentTimeMillis(), announcement.announce_time * 1000L));
        }
    };

    /**
     * Wires the whole dialog, so it is ready to show once constructed. The announcement and its
     * creator must be non-null, because bindUser reads the creator immediately and countdownTask
     * reads announce_time on every tick.
     */
    public LiveAdvanceNoticeDialog(Activity activity, LiveAnnouncementModel announcement) {
        super(activity, R.style.room_userinfo_dialog);
        this.activity = activity;
        this.announcement = announcement;
        setContentView(R.layout.dialog_live_advancenotice);

        // Sizes the window to its content instead of the theme's size and centers it on screen.
        getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);

        closeButton = (ImageView)findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        userPortrait = (SimpleDraweeView)findViewById(R.id.user_portrait);
        userPortrait.setOnClickListener(this);
        userTypeImage = (SimpleDraweeView)findViewById(R.id.img_user_type);
        mvpPortrait = (SimpleDraweeView)findViewById(R.id.mvp_portrait);
        mvpLayout = findViewById(R.id.mvp_layout);
        nameText = (TextView)findViewById(R.id.txt_username);
        genderImage = (ImageView)findViewById(R.id.img_gender);
        countdownText = (TextView)findViewById(R.id.txt_countdown);
        operContainer = findViewById(R.id.oper_container);
        followButton = (Button)findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);

        // The announcement field must be assigned before this point, because countdownTask reads
        // it as soon as the first tick runs.
        bindUser(this.announcement.creator);
        startCountdown();
    }

    /**
     * 设置用户类型
     *
     * @param user_type
     */
    private void setUserType(int user_type) {
        AppUtils.setUserTypeIcon(userTypeImage, user_type);
    }

    /**
     * 绑定用户
     *
     * @param user
     */
    private void bindUser(UserModel user) {
        this.user = user;
        // Compares the creator's id with the logged-in uid; a user's own announcement shows no
        // follow controls.
        boolean isSelf = (this.user.id == UserManager.getInstance().getUid());
        operContainer.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        loadPortrait(user.portrait);
        setUserType(user.rank_veri);
        setNameText(user.nick, user.id);
        setGender(user.gender);
        // Both calls return asynchronously; the handlers below update the relation and follow
        // button, and the MVP portrait, when the responses arrive, which may be after the dialog
        // is shown.
        UserInfoController.getUserRelation(userRelationListener, user.id);
        UserInfoController.getUserStatisticContribution(giftContributorListener, user.id, 0, 1);
    }

    /**
     * 设置个人头像
     *
     * @param url
     */
    private void loadPortrait(String url) {
        InKeLog.logInfo("LiveAdvanceNoticeDialog", "setPortrait:url:" + url);
        String imageUrl = ImageUrlBuilder.build(url, 100, 100);
        ImageLoader.load(userPortrait, imageUrl, ImageRequest.ImageType.SMALL);
    }

    /**
     * 将头像加载到指定视图
     *
     * @param url
     */
    private void loadPortraitInto(String url, SimpleDraweeView into) {
        // Same URL building and loading as loadPortrait, but into a caller-chosen view; the MVP
        // handler uses it.
        InKeLog.logInfo("LiveAdvanceNoticeDialog", "setPortrait:url:" + url);
        String imageUrl = ImageUrlBuilder.build(url, 100, 100);
        ImageLoader.load(into, imageUrl, ImageRequest.ImageType.SMALL);
    }

    /**
     * 设置用户名称
     *
     * @param nick
     * @param user_id
     */
    private void setNameText(String nick, int user_id) {
        nameText.setText(AppUtils.withDefaultNickName(nick, user_id));
    }

    private void startCountdown() {
        // The task only posts countdownTask, keeping all view changes on uiHandler's thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(countdownTask);
            }
        };

        countdownTimer = new Timer();
        // Delay 0 and period 1000 ms: the first label appears immediately, then the label is
        // refreshed every second until cancel.
        countdownTimer.schedule(task, 0, 1000);
    }

    /**
     * 设置性别
     *
     * @param gender
     */
    private void setGender(int gender) {
        // Only 0 (female) and 1 (male) set an icon; any other value leaves the image as the layout
        // defines it.
        switch (gender) {
            case 0:
                genderImage.setImageResource(R.drawable.global_female);
                break;
            case 1:
                genderImage.setImageResource(R.drawable.global_male);
                break;
        }
    }

    /**
     * 设置倒计时文本
     *
     * @param countdown
     */
    private void setCountdownText(String countdown) {
        countdownText.setText(countdown);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before it is handled.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        switch (id) {
            case R.id.user_portrait:   // 头像
                InKeLog.logInfo("LiveAdvanceNoticeDialog", "onClick:mUser:" + user);
                if (null != user) {
                    // Dismisses the dialog, then navigates. The activity is cast to
                    // IngKeeBaseActivity, so the dialog must be created with one.
                    dismiss();
                    Navigator.openOtherUserHomeById((IngKeeBaseActivity)activity, user.id);
                }
                break;
            case R.id.img_close:   // 关闭
                dismiss();
                break;
            case R.id.btn_follow:   // 关注
                // Logs the event and sends the follow request, then at once marks the user as
                // followed and disables the button without waiting for a response, so a second tap
                // cannot repeat the request.
                ServiceLogProxy.trackEventWithLabel(activity, "live", "like");
                UserInfoController.followUser(user);
                user.isFollowing = true;
                followButton.setText(com.quavatro.ingkee.common.util.StringUtils.getString(R.string.userhome_already_followed));
                followButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(countdownTimer != null) countdownTimer.cancel();
    }

    /**
     * 获取与当前用户关系的回调接口
     */
    private TextHttpResponseHandler userRelationListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("LiveAdvanceNoticeDialog", "userRelationListener:onSuccess:responseString:" + responseString);
            UserRelationModel oM = GsonHelper.fromJson(responseString, UserRelationModel.class);
            // A parsed model with dm_error 0 counts as success. Only a followed relation changes
            // the button; a not-followed result leaves it enabled.
            if (null != oM && 0 == oM.dm_error) {
                user.relation = oM.relation;
                user.isFollowing = AppUtils.isFollowed(user.relation);
                if (user.isFollowing) {
                    followButton.setText(com.quavatro.ingkee.common.util.StringUtils.getString(R.string.userhome_already_followed));
                    followButton.setEnabled(false);
                }

            } else {
                InKeLog.logInfo("LiveAdvanceNoticeDialog", "\u8bf7\u6c42\u548c\u5f53\u524d\u7528\u6237\u7684\u5173\u7cfb\u5931\u8d25");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("LiveAdvanceNoticeDialog", "userRelationListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * 获取MVP的回调接口
     */
    private TextHttpResponseHandler giftContributorListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("LiveAdvanceNoticeDialog", "giftContributorListListener:onSuccess:responseString:" + responseString);
            GiftContributorListModel oM = GsonHelper.fromJson(responseString, GiftContributorListModel.class);
            // Needs a parsed model, dm_error 0 and a non-empty list; only the first contributor's
            // portrait is used, and in any other case the MVP layout is left as it is.
            if (oM != null && oM.dm_error == 0 && oM.contributions != null && !oM.contributions.isEmpty()) {
                InKeLog.logInfo("LiveAdvanceNoticeDialog", "set portrait for MVP");
                loadPortraitInto(oM.contributions.get(0).user.portrait, mvpPortrait);
                mvpLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("LiveAdvanceNoticeDialog", "giftContributorListListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };
}

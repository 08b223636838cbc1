/*
 * Shows a user's profile card in a full-screen dialog and leaves the layout and the extra actions
 * to subclasses. The constructor inflates the subclass layout, finds the shared views through
 * initViews and subscribes to two MessageCenter messages. showUser then fills those views from a
 * UserModel and hands off to either onUserInfoReady or initActions. The subscriptions are removed
 * in onDetachedFromWindow. Either message closes the dialog, the 3036 one only when its object is
 * not this instance.
 */
package com.quavatro.ingkee.v1.ui.dialog.roomuserinfo;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;
import com.quavatro.ingkee.v1.ui.view.user.callback.OnRelationChangedListener;

public abstract class RoomUserInfoBaseDialog extends CommonDialog {

    protected static Handler handler = new Handler();
    /**
     * Set from the constructor's context; it is also the owner activity and the source of
     * resources for disableFollow.
     */
    protected IngKeeBaseActivity activity;
    protected SimpleDraweeView portrait;
    // 用户权证图标
    protected SimpleDraweeView userTypeIcon;
    // 举报
    protected TextView reportButton;
    // 关闭
    protected SimpleDraweeView closeButton;

    // 前MVP图标
    protected SimpleDraweeView mvpPortrait;
    protected View mvpLayout;

    // 用户昵称
    protected TextView usernameText;
    // 性别
    protected ImageView genderIcon;
    // 等级
    protected ImageView levelIcon;
    // 地址
    protected TextView locationText;
    // 认证
    protected TextView verifyReasonText;

    // 描述
    protected TextView descText;
    // 关注管理
    protected Button followButton;

    // 操作回调
    protected UserActionListener listener;
    // 用户
    protected UserModel user = null;
    // 查看的用户是否自己
    protected boolean isSelf = false;
    //显示IgID
    private TextView inkeIdText;

	/*=============================================================Constructor============================================================*/

    public RoomUserInfoBaseDialog(Context context) {
        super(context, R.style.room_userinfo_dialog);
        // The context must be an IngKeeBaseActivity; any other Context throws ClassCastException
        // here.
        activity = (IngKeeBaseActivity) context;
        this.setOwnerActivity(activity);
        // getLayoutId runs while the subclass is still being constructed, so an override must not
        // rely on its own instance fields. The content view has to exist before initViews looks up
        // its children.
        this.setContentView(LayoutInflater.from(activity).inflate(getLayoutId(), null));
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;

        getWindow().setGravity(Gravity.CENTER);
        // initViews runs before registerListeners, and both can be overridden, so an override
        // should call super to keep the shared views and the two subscriptions.
        initViews();
        registerListeners();
    }

	/*=============================================================Methods============================================================*/

    private void setInkeId(int uid) {
        // The id view is optional in the layout; a formatting error is printed and swallowed,
        // leaving the blank text set in initViews.
        try {
            if (null == inkeIdText) {
                return;
            }
            // For uid 12345 the text is the inke_id_format string resource filled with "12345".
            inkeIdText.setText(StringUtils.getString(R.string.inke_id_format, String.valueOf(uid)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVerifiedReason(int rank_veri, String veri_info) {
        InKeLog.logInfo("RoomUserInfoDialog", "setVerifiedReason:rank_veri:" + rank_veri + "veri_info:" + veri_info);
        // The user-type icon is updated on every call, even when there is no reason text to show.
        AppUtils.setUserTypeIcon(userTypeIcon, rank_veri);
        if (TextUtils.isEmpty(veri_info)) {
            verifyReasonText.setVisibility(View.GONE);
            return;
        } else {
            verifyReasonText.setVisibility(View.VISIBLE);
        }

        // Only non-empty text reaches this line, and it is passed on trimmed, so " Verified "
        // becomes "Verified".
        AppUtils.showVerifiedReason(activity, verifyReasonText, veri_info.trim());
    }

    private void setUsername(String username, int userId) {
        usernameText.setText(AppUtils.withDefaultNickName(username, userId));
    }


    private void setLocation(String location) {
        // A null or empty location falls back to the default_user_location string.
        if (TextUtils.isEmpty(location)) {
            location = StringUtils.getString(R.string.default_user_location);
        }
        locationText.setText(location);
    }

    private void setDesc(String desc) {
        // A single space counts as empty, so null, "" and " " all show the userhome_empty_desc
        // text.
        if (TextUtils.isEmpty(desc) || (desc.length() == 1 && desc.equals(" "))) {
            descText.setText(StringUtils.getString(R.string.userhome_empty_desc));
            return;
        }
        descText.setText(desc);
    }

    /**
     * Looks up the views shared by every subclass layout. The report, close and follow ids must
     * exist in that layout, because click listeners are set on them right away with this dialog as
     * the listener. tv_userinfo_inke_id may be absent; when it is present it is blanked.
     */
    protected void initViews() {
        reportButton = (TextView) this.findViewById(R.id.img_report);
        reportButton.setOnClickListener(this);
        closeButton = (SimpleDraweeView) this.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        portrait = (SimpleDraweeView) this.findViewById(R.id.user_portrait);
        userTypeIcon = (SimpleDraweeView) this.findViewById(R.id.img_user_type);

        mvpPortrait = (SimpleDraweeView) this.findViewById(R.id.mvp_portrait);
        mvpLayout = this.findViewById(R.id.mvp_layout);
        usernameText = (TextView) this.findViewById(R.id.txt_username);
        genderIcon = (ImageView) this.findViewById(R.id.img_gender);//性别
        levelIcon = (ImageView) this.findViewById(R.id.img_level);//等级
        locationText = (TextView) this.findViewById(R.id.txt_location);//位置
        verifyReasonText = (TextView) this.findViewById(R.id.txt_verify_reason);
        descText = (TextView) this.findViewById(R.id.txt_desc);
        followButton = (Button) this.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        inkeIdText = (TextView) findViewById(R.id.tv_userinfo_inke_id);
        if (inkeIdText != null) {
            inkeIdText.setText("");
        }
    }


    /**
     * Called by showUser only when setMvp is true, after the common fields are filled.
     */
    protected abstract void onUserInfoReady(UserModel user);

    /**
     * The user must be non-null. It is stored and compared with the logged-in uid to set isSelf,
     * which hides the follow button and the report button. Exactly one of onUserInfoReady or
     * initActions runs, chosen by setMvp, and only initActions receives the relation listener.
     */
    public void showUser(UserModel user, boolean setMvp, OnRelationChangedListener listener) {
        this.user = user;
        isSelf = (this.user.id == UserManager.getInstance().getUid());
        followButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // 设置头像
        setPortrait(user.portrait, portrait);
        setVerifiedReason(user.rank_veri, user.veri_info);
        setUsername(user.nick, user.id);

        AppUtils.setGenderIcon(genderIcon, user.gender);
        AppUtils.setUserLevelImage(levelIcon, user.level, user.gender);
        setLocation(user.location);
        setDesc(user.description);
        setInkeId(user.id);
        if (setMvp) {
            // 设置mvp 等信息
            onUserInfoReady(user);
        } else {
            initActions(listener);
        }

        if (isSelf) {
            // setReportVisible(false) uses INVISIBLE, so the report button keeps its space in the
            // layout.
            setReportVisible(false);
        }

    }

    public void setUserActionListener(UserActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called by showUser only when setMvp is false, with the relation listener passed to showUser.
     */
    protected abstract void initActions(OnRelationChangedListener listener);

    // 加载数据
    public abstract void loadData();

    public void setReportText(String text) {
        reportButton.setText(text);
    }

    // 设置头像
    protected void setPortrait(String url, SimpleDraweeView portrait) {
        InKeLog.logInfo("RoomUserInfoDialog", "setPortrait:url:" + url);
        // ImageUrlBuilder rewrites the url to request a 100 by 100 image, which is then loaded as
        // a small image request.
        ImageLoader.loadImage(portrait, ImageUrlBuilder.buildImageUrl(url, 100, 100), ImageRequest.ImageType.SMALL);
    }

    protected abstract int getLayoutId();

    public void setReportVisible(boolean isShow) {
        // INVISIBLE rather than GONE keeps the layout from shifting when the button is hidden.
        reportButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public interface UserActionListener {
        void onPrivateChat(UserModel user);

        void onReply(UserModel user);
    }

    protected void registerListeners() {
        // The listener fields are initialized before the constructor body runs, so they are
        // non-null here even though they are declared further down. The same objects must be
        // handed to removeListener, which is why they are held in fields.
        MessageCenter.getInstance().addListener(2088, liveFinishListener);
        MessageCenter.getInstance().addListener(3036, userinfoListener);
    }

    protected void unregisterListeners() {
        MessageCenter.getInstance().removeListener(2088, liveFinishListener);
        MessageCenter.getInstance().removeListener(3036, userinfoListener);
    }

    /**
     * Closes this dialog when a 3036 message carries any object other than this instance. A sender
     * can pass one dialog to keep it open while every other registered dialog closes.
     */
    private MessageListener userinfoListener = new MessageListener() {

        @Override
        public void handleMessage(int msgId, int param, int param2, Object object) {
            InKeLog.logInfo("RoomUserInfoDialog", "userinfoDialogListener:handleMessage:what:" + msgId + "是否需要销毁:" + (object != RoomUserInfoBaseDialog.this));
            // This is a reference comparison, so a null object also dismisses.
            if (object != RoomUserInfoBaseDialog.this) {
                dismiss();
            }
        }
    };

    protected void disableFollow() {
        // Besides blocking clicks, the text is greyed with the hall_live_item_nopic_username
        // color.
        followButton.setEnabled(false);
        followButton.setTextColor(activity.getResources().getColor(R.color.hall_live_item_nopic_username));
    }

    /**
     * Pairs with the registration done in the constructor, so MessageCenter drops its references
     * to this dialog once the window is gone.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InKeLog.logInfo("RoomUserInfoDialog", "onDetachedFromWindow");
        unregisterListeners();
    }

    //直播结束监听器
    private MessageListener liveFinishListener = new MessageListener() {

        @Override
        public void handleMessage(int msgId, int param, int param2, Object object) {
            // Dismisses on any 2088 message, whatever its parameters or object.
            InKeLog.logInfo("RoomUserInfoDialog", "liveFinishListener:handleMessage:what:" + msgId);
            dismiss();
        }
    };

}

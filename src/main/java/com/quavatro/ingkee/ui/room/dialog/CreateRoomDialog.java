/*
 * Drives the pre-broadcast setup dialog that a CreateRoomActivity shows before a live room opens:
 * the user edits a #topic#, toggles location, picks share targets or a secret room, then starts
 * the live. Share choices are mirrored into PrefsCache so the next dialog can restore them, and
 * the first dialog after resetShareState preselects the target matching the stored login type.
 * Pressing start builds a queue of share events; handleShareEvents launches one share per call,
 * and message listeners registered on ids 50000–50003 call it again as results arrive. Once the
 * queue is empty, startRoom packs room and share parameters into a bundle and hands them to the
 * activity, either right away or from onResumeRefresh when the activity comes back.
 */
package com.quavatro.ingkee.ui.room.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.DeviceInfo;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.ui.room.activity.CreateRoomActivity;
import com.quavatro.ingkee.ui.room.activity.RoomBaseActivity;
import com.quavatro.ingkee.v1.chat.ui.widget.topic.SharpEditText;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.logic.share.ShareHelper;
import com.quavatro.ingkee.v1.ui.view.room.popup.TipPopup;
import com.quavatro.ingkee.wxapi.WXShareUtil;
import com.quavatro.meelivevideo.VideoManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateRoomDialog extends Dialog implements View.OnClickListener, TopicInputChoiceDialog.TopicSelectListener {

    /**
     * Static, so every dialog instance posts its delayed keyboard and popup tasks to this one
     * Handler.
     */
    private static Handler handler = new Handler();
    /**
     * True when GPS reports enabled; decides whether tapping the position view toggles location or
     * opens system settings.
     */
    private boolean isLocationAvailable;
    /**
     * Whether the room will be started with location; read by getLocationFlag for the start-live
     * log and passed to showCreatorRoomView.
     */
    private boolean isLocationOn;


    private CreateRoomActivity activity;
    private View rootView;
    private ImageView closeButton;
    private SharpEditText topicEdit;
    private View topicAddView;
    private View topicPositionView;
    private TextView positionText;
    private ImageView positionImage;
    private SimpleDraweeView sinaImage;
    private boolean isSinaSelected = false;
    private SimpleDraweeView friendCircleImage;
    private boolean isFriendCircleSelected = false;
    private SimpleDraweeView wechatImage;
    private boolean isWechatSelected = false;
    private SimpleDraweeView qqImage;
    private boolean isQQSelected = false;
    private SimpleDraweeView qqZoneImage;
    private boolean isQQZoneSelected = false;
    private ImageView secretImage;
    private LinearLayout secretLayout;
    private TextView secretText;
    /**
     * When true, startShare skips every share and opens the room directly, and the room is
     * published with stat "secret".
     */
    private boolean isSecret = false;
    private Button startLiveButton;
    private VideoManager videoManager;
    private TipPopup sharePopup = null;//分享点提示
    /**
     * Own instance that bindLiveModel fills from the caller's model; startRoom later sets its
     * creator before passing it to the activity.
     */
    private LiveModel liveModel = new LiveModel();
    private int screenWidth = 0;

    /**
     * Initial topic passed in by the caller; shown wrapped in '#' marks unless it is empty.
     */
    private String topicName = "";
    private String source;

    /**
     * The setup order matters: views are looked up before initLocationState and the share setters
     * touch them, and the start button is disabled before bindLiveModel enables it again.
     */
    public CreateRoomDialog(CreateRoomActivity activity, VideoManager videoManager, String topicName, LiveModel liveModel, String source) {
        super(activity, R.style.input_dialog_createroom);

        this.activity = activity;
        this.videoManager = videoManager;
        this.topicName = topicName;
        this.source = source;

        // Screen width is measured from the activity's default display and only logged here.
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;

        InKeLog.logInfo("CreateRoomDialog", "WindowWidth:" + screenWidth);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.create_room);

        // Kept so the start button can take its window token when hiding the keyboard.
        rootView = this.findViewById(R.id.root);

        // The activity's freeze-frame view gets the create-room background while this dialog is
        // up; startRoom clears it again.
        this.activity.freezeFrameView.setBackgroundDrawable(BitmapUtil.loadDrawable(this.activity, R.drawable.create_room_bg));

        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        topicEdit = (SharpEditText) findViewById(R.id.edit_roomname);
        // When the edit text fires its sharp-delete callback, TopicAddListener opens the topic
        // chooser.
        topicEdit.setOnSharpDeleteListener(new TopicAddListener());
        InKeLog.logInfo("CreateRoomDialog", "mTopicName=" + this.topicName);
        // An empty topic is set as is; otherwise it is wrapped in '#' marks, with line breaks
        // removed first, so "music" becomes "#music#".
        if (TextUtils.isEmpty(this.topicName)) {
            topicEdit.setText(this.topicName);
        } else {
            if (this.topicName.contains("\n")) {
                topicEdit.setText("#" + StringUtils.removeLineBreaks(this.topicName) + "#");
            } else {
                topicEdit.setText("#" + this.topicName + "#");
            }
        }

        topicAddView = this.findViewById(R.id.topic_add);
        topicAddView.setOnClickListener(this);

        topicPositionView = this.findViewById(R.id.topic_position);
        topicPositionView.setOnClickListener(this);

        positionText = (TextView) findViewById(R.id.switch_position);
        positionImage = (ImageView) findViewById(R.id.img_position);
        // Must run after positionText and positionImage are assigned, because it writes to both.
        initLocationState();

        sinaImage = (SimpleDraweeView) this.findViewById(R.id.img_sinaweibo);
        ImageLoader.displayImage(sinaImage, R.drawable.img_createroom_share_sina);
        sinaImage.setOnClickListener(this);

        friendCircleImage = (SimpleDraweeView) this.findViewById(R.id.img_friendcircle);
        ImageLoader.displayImage(friendCircleImage, R.drawable.img_createroom_share_friendcircle);
        friendCircleImage.setOnClickListener(this);

        wechatImage = (SimpleDraweeView) this.findViewById(R.id.img_wechat);
        ImageLoader.displayImage(wechatImage, R.drawable.img_createroom_share_wechat);
        wechatImage.setOnClickListener(this);

        qqImage = (SimpleDraweeView) this.findViewById(R.id.img_qq);
        ImageLoader.displayImage(qqImage, R.drawable.img_createroom_share_qq);
        qqImage.setOnClickListener(this);

        qqZoneImage = (SimpleDraweeView) this.findViewById(R.id.img_qqzone);
        ImageLoader.displayImage(qqZoneImage, R.drawable.img_createroom_share_qqzone);
        qqZoneImage.setOnClickListener(this);

        secretImage = (ImageView) this.findViewById(R.id.img_secret);
        secretLayout = (LinearLayout) findViewById(R.id.secret_select);
        secretText = (TextView) findViewById(R.id.text_secret);

        secretLayout.setOnClickListener(this);

        startLiveButton = (Button) this.findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);
        // The button stays disabled with the preparing text until bindLiveModel copies the live
        // model at the end of the constructor.
        disableStartButton();

        InKeLog.logInfo("CreateRoomDialog", "isFirstCreateRoom:" + isFirstCreateRoom());

        // The login type defaults to Sina when none is stored; a value matching none of the three
        // branches leaves every share target unselected and the first-room flag untouched.
        String type = PrefsCache.getInstance().getString("ingkee_login_type", "login_type_sina");

        // On the first dialog after resetShareState, the target matching the login type is
        // preselected without a popup, and a hint popup appears one second later; later dialogs
        // restore the selections saved in prefs instead.
        if ("login_type_sina".equals(type)) {
            if (isFirstCreateRoom()) {
                setSinaSelected(true, false);
                // The delay gives the dialog time to be laid out, so the popup can anchor to the
                // icon.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showSharePopup(sinaImage, StringUtils.getString(R.string.live_shareto_sina_open));

                    }
                }, 1000);

            } else {
                initShareSelectStatus();
            }
            // Cleared right after the choice is made, so only one dialog per reset gets the
            // preselection and hint.
            markFirstCreateRoomDone();
        } else if ("login_type_wx".equals(type)) {
            if (isFirstCreateRoom()) {
                setFriendCircleSelected(true, false);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showSharePopup(friendCircleImage, StringUtils.getString(R.string.live_shareto_wx_when_start));

                    }
                }, 1000);

            } else {
                initShareSelectStatus();
            }
            markFirstCreateRoomDone();
        } else if ("login_type_qq".equals(type)) {
            if (isFirstCreateRoom()) {
                setQQZoneSelected(true, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSharePopup(qqZoneImage, StringUtils.getString(R.string.live_shareto_qqzone_open));
                    }
                }, 1000);
            } else {
                initShareSelectStatus();
            }
            markFirstCreateRoomDone();
        }

        // Listeners are registered before the user can press start, so the first share result can
        // advance the queue.
        registerShareListeners();
        // The constructor parameter, not the field, is passed here; its addresses and ids are
        // copied into the field, and the start button is enabled.
        bindLiveModel(liveModel);

        // Shows the keyboard for the topic field 500 ms later.
        showKeyboardDelayed();
    }

    /**
     * Clears the Sina, Moments and WeChat selections and re-arms the first-room flag, committing
     * after each write; the qq_selected and qqzone_selected keys are not touched here.
     */
    public static void resetShareState() {
        PrefsCache.getInstance().putBoolean("sinaweibo_selected", false);
        PrefsCache.getInstance().commitEdits();
        PrefsCache.getInstance().putBoolean("friendcircle_selected", false);
        PrefsCache.getInstance().commitEdits();
        PrefsCache.getInstance().putBoolean("wechat_selected", false);
        PrefsCache.getInstance().commitEdits();
        PrefsCache.getInstance().putBoolean("first_create_room", true);
        PrefsCache.getInstance().commitEdits();
    }

    /**
     * 显示分享泡泡
     */
    private void showSharePopup(View targetView, String info) {

        // Any popup that is already showing is dismissed first, so at most one share hint from
        // this dialog is on screen.
        AppUtils.dismissPopup(sharePopup);
        sharePopup = DialogUtils.showRoomPopupSimple(activity, targetView, info, true, R.drawable.room_pop_share_purple);
    }

    /**
     * Copies the seven stream and share fields one by one into this dialog's own model, then
     * enables the start button; fields not copied here, such as creator, are set later in
     * startRoom.
     */
    private void bindLiveModel(LiveModel liveModel) {
        this.liveModel.id = liveModel.id;
        this.liveModel.share_addr = liveModel.share_addr;

        this.liveModel.stream_addr = liveModel.stream_addr;
        this.liveModel.publish_addr = liveModel.publish_addr;
        this.liveModel.optimal = liveModel.optimal;
        this.liveModel.slot = liveModel.slot;
        this.liveModel.room_id = liveModel.room_id;

        enableStartButton();
    }

    /**
     * Only the look of the secret option is changed here; onClick keeps the isSecret flag itself.
     */
    private void setSecretSelected(boolean isSelected) {
        secretImage.setSelected(isSelected);
        secretText.setTextColor(Color.parseColor(isSelected ? "#FFFFFFFF" : "#80FFFFFF"));

        // Turning secret on fades out all five share icons, makes them unclickable, and clears
        // every selection through the setters, so the cleared state is also saved to prefs.
        if (isSelected) {
            hideView(sinaImage);
            hideView(friendCircleImage);
            hideView(wechatImage);
            hideView(qqImage);
            hideView(qqZoneImage);

            setSinaSelected(false, false);
            setWechatSelected(false, false);
            setFriendCircleSelected(false, false);
            setQQZoneSelected(false, false);
            setQQSelected(false, false);
        } else {
            showView(sinaImage);
            showView(friendCircleImage);
            showView(wechatImage);
            showView(qqImage);
            showView(qqZoneImage);
        }
    }

    /**
     * Each share setter saves its flag to PrefsCache and commits at once, so the choice survives
     * into the next dialog through initShareSelectStatus.
     */
    private void setSinaSelected(boolean isSelected, boolean isNeedPopup) {
        isSinaSelected = isSelected;
        InKeLog.logInfo("CreateRoomDialog", "setSinaSelected:mIsSinaSelected:" + isSinaSelected);
        PrefsCache.getInstance().putBoolean("sinaweibo_selected", isSinaSelected);
        PrefsCache.getInstance().commitEdits();
        sinaImage.setSelected(isSelected);

        // Only a user tap that turns Sina on triggers the Weibo auth check, which uses the
        // activity's SSO handler.
        if (isNeedPopup && isSelected) {
            ShareHelper.checkSinaWeiboAuth(activity, activity.ssoHandler);
        }

        //需要弹pop
        if (isNeedPopup) {
            // Unlike the other targets, Sina shows a popup on a user tap whether it is turned on
            // or off, with the matching open or close text.
            showSharePopup(sinaImage, isSelected ? StringUtils.getString(R.string.live_shareto_sina_open) : StringUtils.getString(R.string.live_shareto_sina_close));
        }
    }

    /**
     * Sends a liveBeforeShare event whose parameters are the current network type, the error text
     * taken from the share message object, and a status string such as "status_0".
     */
    private void trackBeforeShare(String shareType, String errmsg, String status) {
        Map<String, String> map = new HashMap<>();
        map.put("conn", NetworkUtil.getNetworkType());//网络条件
        map.put("errmsg", errmsg);//错误码
        map.put("status", status);//"status_" + code
        ServiceLogProxy.trackEventWithParams(activity, "live", "liveBeforeShare", map);
    }

    /**
     * Moments and WeChat share one hint text; the popup appears only when a user tap selects the
     * target.
     */
    private void setFriendCircleSelected(boolean isSelected, boolean isNeedPopup) {
        this.isFriendCircleSelected = isSelected;
        InKeLog.logInfo("CreateRoomDialog", "setFriendCircleSelected:mIsFriendCircleSelected:" + this.isFriendCircleSelected);
        PrefsCache.getInstance().putBoolean("friendcircle_selected", this.isFriendCircleSelected);
        PrefsCache.getInstance().commitEdits();
        this.friendCircleImage.setSelected(isSelected);

        // Calls made during setup pass false for isNeedPopup, so restoring saved state never pops
        // a hint.
        if (isNeedPopup && isSelected) {
            showSharePopup(friendCircleImage, StringUtils.getString(R.string.live_shareto_wx_when_start));
        }
    }

    /**
     * Posted on the shared static handler with a 500 ms delay; onResumeRefresh uses a 300 ms delay
     * for the same purpose.
     */
    private void showKeyboardDelayed() {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                AppUtils.showKeyboard(activity, topicEdit);
            }
        }, 500);
    }

    /**
     * Stored under qq_selected, which resetShareState leaves as it is.
     */
    private void setQQSelected(boolean isSelected, boolean isNeedPopup) {
        this.isQQSelected = isSelected;
        InKeLog.logInfo("CreateRoomDialog", "setQQSelected:mIsQQSelected:" + this.isQQSelected);
        PrefsCache.getInstance().putBoolean("qq_selected", this.isQQSelected);
        PrefsCache.getInstance().commitEdits();
        this.qqImage.setSelected(isSelected);

        if (isNeedPopup && isSelected) {
            showSharePopup(qqImage, isSelected ? StringUtils.getString(R.string.live_shareto_qq_open) : StringUtils.getString(R.string.live_shareto_qq_close));
        }
    }

    /**
     * 初始化选择状态
     */
    private void initShareSelectStatus() {
        // Each flag is read from prefs and then passed back through its setter, which writes the
        // same value again and updates the icon's selected state.
        InKeLog.logInfo("CreateRoomDialog", "initShareSelectStatus");
        isSinaSelected = PrefsCache.getInstance().getBoolean("sinaweibo_selected", false);
        setSinaSelected(isSinaSelected, false);
        isWechatSelected = PrefsCache.getInstance().getBoolean("wechat_selected", false);
        setWechatSelected(isWechatSelected, false);
        isFriendCircleSelected = PrefsCache.getInstance().getBoolean("friendcircle_selected", false);
        setFriendCircleSelected(isFriendCircleSelected, false);
        isQQSelected = PrefsCache.getInstance().getBoolean("qq_selected", false);
        setQQSelected(isQQSelected, false);
        isQQZoneSelected = PrefsCache.getInstance().getBoolean("qqzone_selected", false);
        setQQZoneSelected(isQQZoneSelected, false);
    }

    /**
     * Stored under qqzone_selected; like QQ, it pops a hint only when a user tap selects it.
     */
    private void setQQZoneSelected(boolean isSelected, boolean isNeedPopup) {
        this.isQQZoneSelected = isSelected;
        InKeLog.logInfo("CreateRoomDialog", "setQQZoneSelected:mIsQQZoneSelected:" + this.isQQZoneSelected);
        PrefsCache.getInstance().putBoolean("qqzone_selected", this.isQQZoneSelected);
        PrefsCache.getInstance().commitEdits();
        this.qqZoneImage.setSelected(isSelected);

        if (isNeedPopup && isSelected) {
            showSharePopup(qqZoneImage, isSelected ? StringUtils.getString(R.string.live_shareto_qqzone_open) : StringUtils.getString(R.string.live_shareto_qqzone_close));
        }
    }

    /**
     * Shows the same hint text as Moments, and only when a user tap selects the target.
     */
    private void setWechatSelected(boolean isSelected, boolean isNeedPopup) {
        this.isWechatSelected = isSelected;
        InKeLog.logInfo("CreateRoomDialog", "setWechatSelected:mIsWechatSelected:" + this.isWechatSelected);
        PrefsCache.getInstance().putBoolean("wechat_selected", this.isWechatSelected);
        PrefsCache.getInstance().commitEdits();
        wechatImage.setSelected(isSelected);

        if (isSelected && isNeedPopup) {
            showSharePopup(wechatImage, StringUtils.getString(R.string.live_shareto_wx_when_start));
        }
    }

    /**
     * Defaults to true, so a fresh install counts as the first room until markFirstCreateRoomDone
     * runs.
     */
    private boolean isFirstCreateRoom() {
        return PrefsCache.getInstance().getBoolean("first_create_room", true);
    }

    /**
     * Written and committed at once, so a crash right after the constructor still counts the first
     * room as done.
     */
    private void markFirstCreateRoomDone() {
        PrefsCache.getInstance().putBoolean("first_create_room", false);
        PrefsCache.getInstance().commitEdits();
    }

    /**
     * Message ids map to targets as follows: 50000 WeChat (both friends and Moments), 50001 Sina,
     * 50002 QQ, 50003 QZone.
     */
    private void registerShareListeners() {
        MessageCenter.getInstance().register(50000, wechatShareListener);
        MessageCenter.getInstance().register(50001, sinaShareListener);
        MessageCenter.getInstance().register(50002, qqShareListener);
        MessageCenter.getInstance().register(50003, qqZoneShareListener);
    }

    /**
     * Called through releaseShareListeners from cancel, dismiss and onDetachedFromWindow, so it
     * can run more than once for one dialog.
     */
    private void unregisterShareListeners() {
        MessageCenter.getInstance().unregister(50000, wechatShareListener);
        MessageCenter.getInstance().unregister(50001, sinaShareListener);
        MessageCenter.getInstance().unregister(50002, qqShareListener);
        MessageCenter.getInstance().unregister(50003, qqZoneShareListener);
    }

    /**
     * The single entry point used by the lifecycle overrides to drop the share listeners.
     */
    private void releaseShareListeners() {
        unregisterShareListeners();
    }

    /**
     * The chooser gets this dialog as its TopicSelectListener, so the picked topic comes back
     * through onTopicChosen.
     */
    private class TopicAddListener implements SharpEditText.OnSharpDeleteListener {

        @Override
        public void onSharpDelete() {
            new TopicInputChoiceDialog(getContext(), CreateRoomDialog.this).show();
        }
    }

    /**
     * Used only in the constructor, before the live model is bound.
     */
    private void disableStartButton() {
        InKeLog.logInfo("CreateRoomDialog", "disableBtnStartLive");
        startLiveButton.setEnabled(false);
        startLiveButton.setText(StringUtils.getString(R.string.live_preparing));
    }

    /**
     * Called at the end of bindLiveModel, once the stream fields have been copied.
     */
    private void enableStartButton() {
        InKeLog.logInfo("CreateRoomDialog", "enableBtnStartLive");
        startLiveButton.setEnabled(true);
        startLiveButton.setText(StringUtils.getString(R.string.live_start));
    }

    /**
     * Returns the raw text, including the '#' marks; it is used both as the room name and as the
     * share text.
     */
    private String getTopicText() {
        return topicEdit.getText().toString();
    }

    /**
     * Dismissing first releases the share listeners before the hosting activity finishes.
     */
    private void closeAndFinish() {

        this.dismiss();

        activity.finish();
    }

    /**
     * Gives 0 for an empty or blank topic or one that isStopicOnly accepts, 1 when the text has
     * more than a bare topic, and 2 when splitting on '#' yields three or more pieces; the 2 check
     * runs first.
     */
    private int getTopicStatus() {
        String topic = topicEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(topic)) {
            int topicCount = StringUtils.split(topic, "#").length;
            if (topicCount >= 3) {
                return 2;
            }
            if (!StringUtils.isTopicOnly(topic)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * These three flags turn dialog state into 0 or 1 values for sendStartLiveLog.
     */
    private int getLocationFlag() {
        return isLocationOn ? 1 : 0;
    }

    /**
     * Returns 1 if any of the five targets is still selected when the log is sent; onClick logs
     * before startShare, so the selections are still in place at that moment.
     */
    private int getShareFlag() {
        return (isSinaSelected || isWechatSelected || isQQSelected || isQQZoneSelected || isFriendCircleSelected) ? 1 : 0;
    }

    private int getSecretFlag() {
        return isSecret ? 1 : 0;
    }

    /**
     * Both fields take the current GPS state, so after this call location is on exactly when GPS
     * is enabled.
     */
    private void initLocationState() {
        isLocationAvailable = DeviceInfo.isGpsEnabled();
        isLocationOn = DeviceInfo.isGpsEnabled();
        updateLocationIcon();
    }

    /**
     * The three branches cover every combination of the two flags; the && isLocationAvailable
     * tests in the last two are already implied by the first check.
     */
    private void toggleLocation() {
        // With GPS off, the system location settings screen opens; when the user comes back,
        // onResumeRefresh reads the GPS state again.
        if (!isLocationAvailable) {// gps不可用
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getContext().startActivity(intent);
        } else if (isLocationAvailable && isLocationOn) {
            isLocationOn = false;
            positionImage.setImageResource(R.drawable.launch_map_off);
            positionText.setText("");
        } else if (isLocationAvailable && !isLocationOn) {
            isLocationOn = true;
            positionImage.setImageResource(R.drawable.launch_map_on);
            positionText.setText(AppUtils.getUserLocation());
        }
    }

    /**
     * Looks only at isLocationAvailable; this matches isLocationOn only when called right after
     * initLocationState sets both flags.
     */
    @SuppressLint("ResourceAsColor")
    private void updateLocationIcon() {
        if (isLocationAvailable) {
            positionImage.setImageResource(R.drawable.launch_map_on);
            positionText.setText(AppUtils.getUserLocation());
        } else {
            positionImage.setImageResource(R.drawable.launch_map_off);
            positionText.setText("");
        }
    }

    /**
     * Serializable holder put into the room bundle under "share_params"; startRoom fills it with
     * the host label, the topic text, the user's portrait and the share address.
     */
    public static class ShareParams implements Serializable {
        private static final long serialVersionUID = 1L;
        public String hostName;
        public String liveName;

        public String captureImgPath;

        public String shareAddr;
    }

    /**
     * Set when start is pressed and not reset here; onResumeRefresh uses it to decide whether a
     * return from a share app should open the room.
     */
    private boolean isSharing = false;

    /**
     * Builds the share queue in a fixed order (Sina, WeChat, Moments, QQ, QZone) and starts the
     * first share; with no targets selected, or in secret mode, the room opens immediately.
     */
    private void startShare() {

        isSharing = true;
        InKeLog.logInfo("CreateRoomDialog", "startShare:shareEvents.size:" + shareEvents.size());
        // The queue is emptied so a second press of start does not append duplicate events.
        shareEvents.clear();

        // Secret mode returns before any event is queued, even if flags were set some other way.
        if (isSecret) {
            InKeLog.logInfo("CreateRoomDialog", "startShare:私密直播，直接进入房间");
            startRoom();
            return;
        }
        if (isSinaSelected) {

            shareEvents.add("share_event_sinaweibo");
        }

        if (isWechatSelected) {

            shareEvents.add("share_event_wx");
        }

        if (isFriendCircleSelected) {

            shareEvents.add("share_event_friendcircle");
        }

        if (isQQSelected) {

            shareEvents.add("share_event_qq");
        }

        if (isQQZoneSelected) {

            shareEvents.add("share_event_qqzone");
        }

        for (String event : shareEvents) {
            InKeLog.logInfo("CreateRoomDialog", "startShare:shareEvent:" + event);
        }

        // With nothing selected the queue is empty, so the room is started directly instead of
        // waiting for a share result.
        if (AppUtils.isListEmpty(shareEvents)) {
            startRoom();
            return;
        }

        // Launches only the first queued share; the rest are launched one at a time from the
        // message listeners as results come in.
        handleShareEvents();

    }

    /**
     * Fades the view in linearly over 300 ms; it becomes clickable at once rather than when the
     * fade ends.
     */
    public void showView(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F);
        animatorSet.play(bounceAnim);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300).start();
        // Restores the tap handling that hideView turned off, so secret mode can be left again.
        view.setClickable(true);
    }

    /**
     * Appends the chosen topic as "#topic#" after the current text, so "hi" plus "dance" becomes
     * "hi#dance#".
     */
    @Override
    public void onTopicChosen(String topic) {
        String content = topicEdit.getText().toString();
        content += "#" + topic + "#";
        topicEdit.setText(content);
    }

    /**
     * Fades the view out over 300 ms and makes it unclickable at once, so a hidden share icon
     * cannot be toggled while secret mode is on.
     */
    public void hideView(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F);
        animatorSet.play(bounceAnim);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300).start();
        view.setClickable(false);
    }

    /**
     * The result code is in arg1: 1 success, 2 cancel, 4 failure; each of these advances the queue
     * and sends both the before-share event and the end-share log, with "0" or "-1" as the result.
     */
    private MessageListener qqZoneShareListener = new MessageListener() {
        final String shareType = "qqzone";

        @Override
        public void handleMessage(int id, int arg1, int arg2, Object obj) {

            InKeLog.logInfo("CreateRoomDialog", "qqZoneShareListener:arg2:" + arg2 + "arg1:" + arg1);

            // Other arg1 values fall through with no action, so the queue does not move on for
            // them.
            switch (arg1) {
                case 1:
                    InKeLog.logInfo("CreateRoomDialog", "分享成功");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare("qq", "0", null);
                    break;
                case 2:
                    InKeLog.logInfo("CreateRoomDialog", "分享取消");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare("qq", "-1", "分享取消");
                    break;
                case 4:
                    InKeLog.logInfo("CreateRoomDialog", "分享失败-原因未知");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare("qq", "-1", "分享失败-原因未知");
                    break;
            }
        }
    };

    /**
     * Handles the same three result codes as the QZone listener, and each of them launches the
     * next queued share.
     */
    private MessageListener qqShareListener = new MessageListener() {

        final String shareType = "qq";

        @Override
        public void handleMessage(int id, int arg1, int arg2, Object obj) {

            InKeLog.logInfo("CreateRoomDialog", "qqShareListener:arg2:" + arg2 + "arg1:" + arg1);

            switch (arg1) {
                case 1:
                    InKeLog.logInfo("CreateRoomDialog", "分享成功");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare("qq_zone", "0", null);
                    break;
                case 2:
                    InKeLog.logInfo("CreateRoomDialog", "分享取消");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare("qq_zone", "-1", "分享取消");
                    break;
                case 4:
                    InKeLog.logInfo("CreateRoomDialog", "分享失败-原因未知");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare("qq_zone", "-1", "分享失败-原因未知");
                    break;
            }
        }
    };

    /**
     * Unlike the other listeners, Sina results 1, 2 and 4 only log; the queue moves on only when
     * arg1 is 5.
     */
    private MessageListener sinaShareListener = new MessageListener() {

        @Override
        public void handleMessage(int id, int arg1, int arg2, Object obj) {

            InKeLog.logInfo("CreateRoomDialog", "sinaShareListener:arg1:" + arg1);

            // Codes 1, 2 and 4 send the before-share event and the end-share log under the "weibo"
            // channel.
            switch (arg1) {
                case 1:
                    InKeLog.logInfo("CreateRoomDialog", "分享成功");
                    trackBeforeShare("weibo", String.valueOf(obj), "status_" + arg2);
                    trackShare("weibo", "0", null);
                    break;
                case 2:
                    InKeLog.logInfo("CreateRoomDialog", "分享取消");
                    trackBeforeShare("weibo", String.valueOf(obj), "status_" + arg2);
                    trackShare("weibo", "-1", "分享取消");
                    break;
                case 4:
                    InKeLog.logInfo("CreateRoomDialog", "分享失败-原因未知");
                    trackBeforeShare("weibo", String.valueOf(obj), "status_" + arg2);
                    trackShare("weibo", "-1", "分享失败-原因未知");
                    break;
                // This is the only Sina code that launches the next queued share.
                case 5:
                    handleShareEvents();
                    break;
            }
        }
    };

    /**
     * One listener serves both WeChat friends and Moments; the target is read from WXShareUtil's
     * shareTo field when the message arrives.
     */
    private MessageListener wechatShareListener = new MessageListener() {

        @Override
        public void handleMessage(int id, int arg1, int arg2, Object obj) {

            InKeLog.logInfo("CreateRoomDialog", "wechatShareListener:handleMessage:arg1:" + arg1);

            String shareType = "wechat_friends";

            // shareTo 0 means friends and 1 means Moments; any other value is logged as unknown
            // and treated as friends.
            switch (WXShareUtil.getInstance(activity).shareTo) {
                case 0:
                    InKeLog.logInfo("CreateRoomDialog", "wechatShareListener:handleMessage:微信");
                    shareType = "wechat_friends";
                    break;
                case 1:
                    InKeLog.logInfo("CreateRoomDialog", "wechatShareListener:handleMessage:朋友圈");
                    shareType = "wechat_timeline";
                    break;
                default:
                    InKeLog.logInfo("CreateRoomDialog", "wechatShareListener:handleMessage:未知");
                    shareType = "wechat_friends";
                    break;
            }

            // Picks the end-share channel: "weixin" for friends, "weixin_zone" for Moments.
            boolean isFriend = shareType.equals("wechat_friends");

            // WeChat also reports 3 for an authorization failure; codes 1 to 4 all advance the
            // queue and log, and other codes do nothing.
            switch (arg1) {
                case 1:
                    InKeLog.logInfo("CreateRoomDialog", "分享成功");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare(isFriend ? "weixin" : "weixin_zone", "0", null);
                    break;
                case 2:
                    InKeLog.logInfo("CreateRoomDialog", "分享取消");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare(isFriend ? "weixin" : "weixin_zone", "-1", "分享取消");
                    break;
                case 4:
                    InKeLog.logInfo("CreateRoomDialog", "分享失败-原因未知");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare(isFriend ? "weixin" : "weixin_zone", "-1", "分享失败-原因未知");
                    break;
                case 3:
                    InKeLog.logInfo("CreateRoomDialog", "分享授权失败");
                    handleShareEvents();
                    trackBeforeShare(shareType, String.valueOf(obj), "status_" + arg2);
                    trackShare(isFriend ? "weixin" : "weixin_zone", "-1", "分享授权失败");
                    break;
            }
        }

    };

    /**
     * Pops the head of the queue and launches that share through ShareHelper. When the queue is
     * empty it does nothing, and the room is then started by onResumeRefresh once the activity
     * resumes.
     */
    private void handleShareEvents() {

        InKeLog.logInfo("CreateRoomDialog", "handleShareEvents:shareEvents:" + shareEvents);


        // An empty queue leaves state as it is; this also covers listener calls that arrive after
        // every share has been launched.
        if (!AppUtils.isListEmpty(shareEvents)) {

            // Removing the event before launching makes sure a repeated result message cannot
            // start the same share twice.
            String shareEvent = shareEvents.remove(0);
            InKeLog.logInfo("CreateRoomDialog", "handleShareEvents:shareEvent:" + shareEvent);

            if (shareEvent.equals("share_event_sinaweibo")) {
                if (liveModel != null) {
                    ShareHelper.shareLiveWithSinaWeibo(activity, ((RoomBaseActivity) activity).ssoHandler, UserManager.getInstance().getUser().nick, getTopicText(), liveModel.share_addr, UserManager.getInstance().getUser().portrait, null, false, liveModel, "start");
                }
                // Only the in-memory flag and the icon are cleared, not the prefs entry, so the
                // next dialog still restores this target as selected.
                isSinaSelected = false;
                sinaImage.setSelected(false);
            } else if (shareEvent.equals("share_event_wx")) {
                if (liveModel != null) {
                    ShareHelper.shareLiveWithWeixin(activity, UserManager.getInstance().getUser().nick, getTopicText(), UserManager.getInstance().getUser().portrait, liveModel.share_addr, liveModel, "start");
                }
                isWechatSelected = false;
                wechatImage.setSelected(false);
            } else if (shareEvent.equals("share_event_friendcircle")) {
                if (liveModel != null) {
                    ShareHelper.shareLiveWithFriendCircle(activity, UserManager.getInstance().getUser().nick, getTopicText(), UserManager.getInstance().getUser().portrait, liveModel.share_addr, liveModel, "start");
                }
                isFriendCircleSelected = false;
                friendCircleImage.setSelected(false);
            } else if (shareEvent.equals("share_event_qq")) {
                if (liveModel != null) {
                    ShareHelper.shareLiveWithQQ(activity, false, UserManager.getInstance().getUser().nick, getTopicText(), liveModel.share_addr, UserManager.getInstance().getUser().portrait, activity.qqShareListener, liveModel, "start");
                }
                isQQSelected = false;
                qqImage.setSelected(false);
            } else if (shareEvent.equals("share_event_qqzone")) {
                if (liveModel != null) {
                    ShareHelper.shareLiveWithQQZone(activity, false, UserManager.getInstance().getUser().nick, getTopicText(), liveModel.share_addr, UserManager.getInstance().getUser().portrait, activity.qqShareListener, liveModel, "start");
                }
                isQQZoneSelected = false;
                qqZoneImage.setSelected(false);
            }
        }

    }

    /**
     * Sends the end-share log with the live id, the current uid, the channel, "0" or "-1" as the
     * result, and the failure text, which is null on success.
     */
    public void trackShare(String shareChannel, String shareResult, String failCause) {

        if (liveModel == null) {
            LogReporter.getInstance().sendEndShareLog(null, UserManager.getInstance().getUid(), shareChannel, shareResult, failCause);
        }
        LogReporter.getInstance().sendEndShareLog(liveModel.id, UserManager.getInstance().getUid(), shareChannel, shareResult, failCause);
    }

    /**
     * FIFO queue of pending share event keys; startShare fills it and handleShareEvents drains it
     * from the front.
     */
    private ArrayList<String> shareEvents = new ArrayList<String>();

    /**
     * Can be reached both from startShare and from onResumeRefresh; the guards below make sure
     * only the first call opens the room.
     */
    private void startRoom() {

        // Returns early if the activity already has a creator room view or a previous call has
        // already started the room.
        synchronized (this) {
            if (activity.creatorRoomView != null)
                return;
            if (isRoomStarting)
                return;
            isRoomStarting = true;

            ViewParam viewParam = new ViewParam();
            viewParam.data = videoManager;

            // The current user is set as the creator of the shared model before it is handed to
            // showCreatorRoomView.
            liveModel.creator = UserManager.getInstance().getUser();
            Bundle bundle = new Bundle();
            RoomParam rp = new RoomParam();

            rp.roomId = liveModel.id;
            rp.name = getTopicText();
            rp.publish_addr = liveModel.publish_addr;
            // The city comes from the user_location pref, not from positionText, so it is filled
            // in even when location was turned off in the dialog.
            rp.city = PrefsCache.getInstance().getString("user_location", "");
            rp.optimal = liveModel.optimal;
            rp.slot = liveModel.slot;
            rp.relateIds = null;
            // Secret rooms get stat "secret" and pub_stat 0; all others get "pub" and 1.
            rp.stat = isSecret ? "secret" : "pub";
            rp.pub_stat = isSecret ? 0 : 1;

            bundle.putSerializable("room_params", rp);

            ShareParams sp = new ShareParams();
            sp.hostName = StringUtils.getString(R.string.global_me);
            sp.liveName = getTopicText();
            sp.captureImgPath = UserManager.getInstance().getUser().portrait;
            sp.shareAddr = liveModel.share_addr;
            bundle.putSerializable("share_params", sp);

            viewParam.extras = bundle;
            // Dismissing releases the share listeners and clearing activity.roomDialog drops the
            // activity's link to this dialog before the creator view takes over.
            this.dismiss();
            activity.roomDialog = null;
            activity.showCreatorRoomView(viewParam, liveModel, isLocationOn);
            activity.freezeFrameView.setBackgroundDrawable(null);
        }
    }

    /**
     * Set once by startRoom and never cleared, so a dialog instance can start at most one room.
     */
    private boolean isRoomStarting = false;

    /**
     * Cancelling, for example by a touch outside, also drops the share listeners after the base
     * cancel.
     */
    @Override
    public void cancel() {
        super.cancel();
        InKeLog.logInfo("CreateRoomDialog", "cancel");
        releaseShareListeners();
    }

    /**
     * Every dismissal, including the one in startRoom, unregisters the share listeners.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        InKeLog.logInfo("CreateRoomDialog", "dismiss");
        releaseShareListeners();
    }

    /**
     * Back closes the dialog and finishes the activity; unlike the close button, it sends no
     * start-live log.
     */
    @Override
    public void onBackPressed() {
        InKeLog.logInfo("CreateRoomDialog", "onBackPressed");
        closeAndFinish();
    }

    /**
     * Called when the activity returns, usually from a share app or location settings. It re-shows
     * the keyboard and refreshes GPS state; location the user turned off stays off while GPS
     * stays on. Once every queued share has been started, the room opens.
     */
    public void onResumeRefresh() {
        // Shows the keyboard again 300 ms later, since a share app or the settings screen may have
        // taken focus.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AppUtils.showKeyboard(getContext(), topicEdit);
            }
        }, 300);

        // Records whether the user had turned location off while GPS was on. For example, with
        // available=true and on=false, initLocationState sets both to true, and the toggle below
        // switches location back off.
        boolean locationTurnedOff = isLocationAvailable && !isLocationOn;
        // Reads the GPS state again, which also picks up GPS turned on in the settings screen
        // opened by toggleLocation.
        initLocationState();
        // If GPS has since been turned off, isLocationAvailable is now false, so the toggle is
        // skipped and location stays off.
        if (locationTurnedOff && isLocationAvailable) toggleLocation();

        // After start was pressed, a resume with an empty queue means the last share has been
        // launched, so the room opens now.
        if (isSharing) {
            if (AppUtils.isListEmpty(shareEvents)) {
                startRoom();
            }
        }
    }

    /**
     * VdsAgent is notified of every click before dispatch; each view id maps to one action.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.img_close:
                // The close button logs the same flags as start, but with 1 as the last argument
                // instead of 0.
                LogReporter.getInstance().sendStartLiveLog(liveModel.id,
                        source,
                        getTopicStatus(),
                        getLocationFlag(),
                        getShareFlag(),
                        getSecretFlag(),
                        1
                );
                closeAndFinish();
                break;
            case R.id.topic_add:
                new TopicInputChoiceDialog(getContext(), CreateRoomDialog.this).show();
                break;

            case R.id.topic_position:
                toggleLocation();
                break;
            case R.id.secret_select:
                // The flag is flipped here, and setSecretSelected updates the icons and clears the
                // share choices.
                isSecret = !isSecret;
                InKeLog.logInfo("CreateRoomDialog", "img_secret:mIsSecret:" + isSecret);
                setSecretSelected(isSecret);
                break;
            case R.id.img_sinaweibo:
                // Sina is independent of the other targets; tapping it only toggles its own state.
                setSinaSelected(!isSinaSelected, true);
                break;
            // WeChat friends, Moments, QQ and QZone allow at most one selection: choosing any of
            // them clears the other three, while deselecting clears nothing. For example, tapping
            // Moments while QQ is on leaves only Moments (and Sina, if it was set) selected.
            case R.id.img_friendcircle:
                setFriendCircleSelected(!isFriendCircleSelected, true);
                if (isFriendCircleSelected) {
                    setWechatSelected(false, false);
                }
                if (isFriendCircleSelected) {
                    setQQZoneSelected(false, false);
                    setQQSelected(false, false);
                }
                break;
            // Same exclusivity rule as Moments, with WeChat friends as the selected target.
            case R.id.img_wechat:
                setWechatSelected(!isWechatSelected, true);
                if (isWechatSelected) {
                    setFriendCircleSelected(false, false);
                }
                if (isWechatSelected) {
                    setQQZoneSelected(false, false);
                    setQQSelected(false, false);
                }
                break;
            // Selecting QQ clears QZone and both WeChat targets.
            case R.id.img_qq:
                setQQSelected(!isQQSelected, true);
                if (isQQSelected) {
                    setQQZoneSelected(false, false);
                }
                if (isQQSelected) {
                    setWechatSelected(false, false);
                    setFriendCircleSelected(false, false);
                }
                break;
            // Selecting QZone clears QQ and both WeChat targets.
            case R.id.img_qqzone:
                setQQZoneSelected(!isQQZoneSelected, true);
                if (isQQZoneSelected) {
                    setQQSelected(false, false);
                }
                if (isQQZoneSelected) {
                    setWechatSelected(false, false);
                    setFriendCircleSelected(false, false);
                }
                break;

            // The start-live log is sent before startShare, so the share flag still reflects the
            // user's selections.
            case R.id.btn_start_live:
                LogReporter.getInstance().sendStartLiveLog(liveModel.id,
                        source,
                        getTopicStatus(),
                        getLocationFlag(),
                        getShareFlag(),
                        getSecretFlag(),
                        0);
                // Either opens the room immediately or launches the first share; in both cases the
                // keyboard is hidden afterwards.
                startShare();

                // Uses the root view's window token, because startRoom may already have dismissed
                // the dialog by this point.
                AppUtils.hideKeyboardFromWindow(activity, rootView.getWindowToken());
                break;
            default:
                break;
        }
    }

    /**
     * Also unregisters the listeners when the window goes away without cancel or dismiss being
     * called.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        releaseShareListeners();
    }
}

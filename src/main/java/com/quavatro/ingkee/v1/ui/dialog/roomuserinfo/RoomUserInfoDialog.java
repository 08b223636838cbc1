/*
 * Shows a profile card for one user in a live room: following and fan counts, gold spent, points
 * gained, follow state, the top contributor's portrait, and buttons for chat, reply, home, follow,
 * report or manage. showUser sends five requests, and each response handler fills one part of the
 * card; until a response arrives, the zeros written by initViews stay on screen. The report
 * button's label depends on three things: whether the activity is recording a live, whether the
 * shown user created the room, and whether admin is enabled. onClick later compares that label
 * text to decide between a report confirmation and the settings dialog. The fields user, liveModel
 * and manageUrl are shared by the setup methods, the async handlers and the click handler.
 */
package com.quavatro.ingkee.v1.ui.dialog.roomuserinfo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveOperAuthResultModel;
import com.quavatro.ingkee.entity.user.GiftContributorListModel;
import com.quavatro.ingkee.entity.user.UserAccountInOutResultModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserNumrelationsModel;
import com.quavatro.ingkee.entity.user.UserRelationModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.RoomUserSettingDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.view.user.callback.OnRelationChangedListener;

import org.apache.http.Header;

/**
 * Several members used here are inherited rather than declared in this class: followButton,
 * portrait, mvpPortrait, reportButton, handler, listener, user and isSelf.
 */
public class RoomUserInfoDialog extends RoomUserInfoBaseDialog {

    private static final String TAG = "RoomUserInfoDialog";

    private TextView txtFollows;
    private TextView txtOutGold;
    private TextView txtFans;
    private TextView txtGain;

    private Button btnPrivateChat;
    private Button btnReply;
    private Button btnGotoHome;

    private LinearLayout followRoot;
    private LinearLayout privateChatRoot;
    private LinearLayout replyRoot;
    private LinearLayout gotoHomeRoot;

    private LinearLayout manageLayout;
    /**
     * Stays empty until authListener receives a non-error response, which is the only place the
     * manage row is made visible.
     */
    private String manageUrl = "";

    /**
     * Assigned in onUserInfoReady or showUser, either from the recording activity or from
     * RoomManager, and read by the report confirmation when it runs.
     */
    private LiveModel liveModel;

    /**
     * Stored by initActions, notified on every follow toggle, and cleared in onDetachedFromWindow
     * so the dialog stops calling back after it is detached.
     */
    private OnRelationChangedListener relationCallback;

    public RoomUserInfoDialog(Activity activity) {
        super(activity);

        // The width is fixed from a dimension resource and the height follows the content; a touch
        // outside the card cancels the dialog.
        this.getWindow().getAttributes().width = this.activity.getResources().getDimensionPixelSize(R.dimen.room_userinfo_width);
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Despite its name, this writes the following count into txtFollows; userNumRelationsListener
     * calls it with num_followings.
     */
    private void setInkeId(int id) {
        this.txtFollows.setText(StringUtils.getString(R.string.userinfo_follows, AppUtils.formatCountWithUnit(id, 1)));
    }

    /**
     * Takes the new relation returned by AppUtils.updateFollowState, then redraws the follow text
     * and passes the new follow flag to relationCallback. After a follow, the button is disabled.
     * Nothing here re-enables it after an unfollow.
     */
    private void onRelationChanged(TextView followButton, boolean follow) {
        InKeLog.logInfo(TAG, "onRelationChanged:mUser.relation:" + this.user.relation + "isFollowing:" + follow);
        if (this.user != null) {
            this.user.relation = AppUtils.updateFollowState(followButton, this.user.relation, follow);
        }
        InKeLog.logInfo(TAG, "onRelationChanged:修改过后的:" + this.user.relation);

        if (this.user != null) {
            AppUtils.updateFollowText(followButton, this.user.relation);
            if (this.relationCallback != null) this.relationCallback.onRelationChanged(follow);
        }

        if (follow) this.disableFollow();
    }

    /**
     * All four count setters work the same way: they pass the number through
     * AppUtils.formatCountWithUnit with a second argument of 1 and place it in a string resource
     * template.
     */
    private void showOutGold(int num) {
        this.txtOutGold.setText(StringUtils.getString(R.string.userinfo_out_gold, AppUtils.formatCountWithUnit(num, 1)));
    }

    private void showGain(int point) {
        this.txtGain.setText(StringUtils.getString(R.string.userinfo_gain, AppUtils.formatCountWithUnit(point, 1)));
    }

    private void showFans(int count) {
        this.txtFans.setText(StringUtils.getString(R.string.userinfo_fans, AppUtils.formatCountWithUnit(count, 1)));
    }


    @Override
    protected void initViews() {
        super.initViews();

        this.txtFollows = (TextView) this.findViewById(R.id.txt_follows);
        this.txtOutGold = (TextView) this.findViewById(R.id.txt_out_gold);
        this.txtFans = (TextView) this.findViewById(R.id.txt_fans);
        this.txtGain = (TextView) this.findViewById(R.id.txt_gain);

        this.manageLayout = (LinearLayout) this.findViewById(R.id.manage_layout);
        // This dialog is the click listener for every view wired below; onClick routes each click
        // by view id.
        this.manageLayout.setOnClickListener(this);

        this.btnPrivateChat = (Button) this.findViewById(R.id.btn_private_chat);
        this.btnPrivateChat.setOnClickListener(this);

        this.btnReply = (Button) this.findViewById(R.id.btn_reply);
        this.btnReply.setOnClickListener(this);

        this.btnGotoHome = (Button) this.findViewById(R.id.btn_goto_home);
        this.btnGotoHome.setOnClickListener(this);

        portrait.setOnClickListener(this);

        this.followRoot = (LinearLayout) this.findViewById(R.id.btn_follow_root);
        this.privateChatRoot = (LinearLayout) this.findViewById(R.id.btn_private_chat_root);
        this.replyRoot = (LinearLayout) this.findViewById(R.id.btn_reply_root);
        this.gotoHomeRoot = (LinearLayout) this.findViewById(R.id.btn_goto_home_root);

        // Seeding zeros keeps the card readable before the counts arrive, and it is what remains
        // if a count request fails.
        this.setInkeId(0);
        this.showFans(0);
        this.showOutGold(0);
        this.showGain(0);
    }


    @Override
    protected void onUserInfoReady(UserModel user) {

        // The branches below can switch the report button back on, so this is only the starting
        // state.
        if (this.isSelf) this.setReportVisible(false);
        else this.setReportVisible(true);

        AppUtils.updateFollowText(followButton, user.relation);
        UserModel creator = null;
        // While recording, the chat and reply rows are hidden. The report label and visibility are
        // forced whenever the recording's model has a creator, even on one's own card.
        if (AppUtils.isLiveRecording(this.activity)) {
            this.hideRoomActions();

            this.liveModel = AppUtils.getLiveModel((LiveRecordActivity) this.activity);

            if (this.liveModel != null) creator = this.liveModel.creator;
            if (creator != null) {
                this.setReportVisible(true);
                this.setReportText(StringUtils.getString(R.string.room_roomuser_report));
            }

        } else {
            // Outside recording, the room model comes from RoomManager and may be null, in which
            // case creator stays null.
            liveModel = RoomManager.getInstance().liveModel;

            if (liveModel != null) creator = liveModel.creator;

            // Example: when the shown user is the room's creator, the label is report even if
            // admin is enabled; only other users get the manage label from an admin. Both returns
            // skip the log below.
            if ((creator != null) && (creator.id == user.id)) {
                this.setReportText(StringUtils.getString(R.string.room_roomuser_report));
                return;
            } else if (ModelLocator.getAdminManager().isAdminEnabled()) {
                this.setReportText(StringUtils.getString(R.string.room_roomuser_manage));
                return;
            } else {
                this.setReportText(StringUtils.getString(R.string.room_roomuser_report));
            }
        }

        InKeLog.logInfo(TAG, "creator:" + creator);
    }

    @Override
    public void showUser(UserModel user, boolean isFollowed, OnRelationChangedListener callback) {
        super.showUser(user, isFollowed, callback);

        // On one's own card, the chat, reply and follow rows and the report button are hidden.
        if (this.isSelf) {
            this.hideRoomActions();
            this.followRoot.setVisibility(View.GONE);
            this.setReportVisible(false);
        }

        // This runs after the isSelf block, so during recording it overrides that block's hiding
        // of the report button. The text is only set when a creator exists; otherwise the label
        // keeps its earlier value.
        if (AppUtils.isLiveRecording(this.activity)) {
            this.setReportVisible(true);

            this.liveModel = AppUtils.getLiveModel((LiveRecordActivity) this.activity);
            UserModel creator = null;
            if (this.liveModel != null) creator = this.liveModel.creator;
            if (creator != null) {
                this.setReportText(StringUtils.getString(R.string.room_roomuser_report));
            }
        }

        // Each request is answered by one of the handler fields below. user must be non-null here
        // because its id is read for four requests. The contribution handler uses only the first
        // entry it gets back.
        UserInfoController.getNumRelations(this.userNumRelationsListener, user.id);
        UserInfoController.getUserRelation(this.userRelationListener, user.id);
        UserInfoController.getUserStatisticInOut(this.accountInOutListener, user.id);
        UserInfoController.getUserStatisticContribution(this.giftContributorListener, user.id, 0, 1);
        LiveCtrl.getOperAuth(this.authListener);
    }

    @Override
    protected void initActions(OnRelationChangedListener callback) {
        // Starts with the report button, chat row and reply row hidden; loadData later shows the
        // chat row again.
        this.setReportVisible(false);
        this.relationCallback = callback;
        this.hideRoomActions();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
    }

    @Override
    protected void unregisterListeners() {
        super.unregisterListeners();
    }

    /**
     * Only the reply and chat rows are hidden; the home row is left as it is.
     */
    public void hideRoomActions() {
        this.replyRoot.setVisibility(View.GONE);
        this.privateChatRoot.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // Only the chat row becomes visible; the reply row stays in whatever state it already had.
        this.privateChatRoot.setVisibility(View.VISIBLE);
    }

    /**
     * On a response with dm_error 0, stores its addr as manageUrl and shows the manage row only
     * when that address is non-empty. An error response or a failed request leaves both the URL
     * and the row unchanged.
     */
    private TextHttpResponseHandler authListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "liveOperAuthListener:onSuccess:responseString:" + responseString);

            LiveOperAuthResultModel result = GsonHelper.fromJson(responseString, LiveOperAuthResultModel.class);

            if (result == null || result.dm_error != 0) {
                InKeLog.logInfo(TAG, "liveOperAuthListener:onResult:请求失败");
                return;
            }

            RoomUserInfoDialog.this.manageUrl = result.addr;
            if (!TextUtils.isEmpty(RoomUserInfoDialog.this.manageUrl)) {
                RoomUserInfoDialog.this.manageLayout.setVisibility(View.VISIBLE);
            }

            InKeLog.logInfo(TAG, "liveOperAuthListener:onResult:mManageUrl:" + RoomUserInfoDialog.this.manageUrl);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "liveOperAuthListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * Shows the first contributor's portrait in mvpPortrait. A null model, an error code, or a
     * missing or empty list leaves mvpPortrait untouched.
     */
    private TextHttpResponseHandler giftContributorListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "giftContributorListListener:onSuccess:responseString:" + responseString);

            GiftContributorListModel mGiftContributorListResultModel = GsonHelper.fromJson(responseString, GiftContributorListModel.class);

            if (mGiftContributorListResultModel == null ||
                    mGiftContributorListResultModel.dm_error != 0 ||
                    mGiftContributorListResultModel.contributions == null ||
                    mGiftContributorListResultModel.contributions.isEmpty()) {
                return;
            }

            InKeLog.logInfo(TAG, "set portrait for MVP");

            setPortrait(mGiftContributorListResultModel.contributions.get(0).user.portrait, mvpPortrait);

            mvpPortrait.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "giftContributorListListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * gold and point hold the last values shown, but every response overwrites them before they
     * are displayed.
     */
    private TextHttpResponseHandler accountInOutListener = new TextHttpResponseHandler() {
        private int gold;
        private int point;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "accountInOutListener:onSuccess:responseString:" + responseString);

            UserAccountInOutResultModel result = GsonHelper.fromJson(responseString, UserAccountInOutResultModel.class);

            // Example: dm_error 0 with inout gold 1200 and point 30 shows 1200 spent and 30
            // gained. dm_error 5, or inout null, shows 0 for both, as a failed request does.
            if (result != null && null != result.inout && result.dm_error == 0) {
                this.gold = result.inout.gold;
                this.point = result.inout.point;
            } else {
                InKeLog.logInfo(TAG, "请求用户账号收支消息失败");
                this.gold = 0;
                this.point = 0;
            }

            showOutGold(this.gold);
            showGain(this.point);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "accountInOutListener:responseString:" + responseString + "throwable:" + throwable);
            showOutGold(0);
            showGain(0);

        }
    };


    /**
     * Copies the server's relation onto user and derives isFollowing from it, disabling follow
     * when it is true. Only the follow text update is posted through handler; disableFollow runs
     * directly in the callback.
     */
    private TextHttpResponseHandler userRelationListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "userRelationListener:onSuccess:responseString:" + responseString);

            UserRelationModel result = GsonHelper.fromJson(responseString, UserRelationModel.class);
            if (result == null || result.dm_error != 0) {
                InKeLog.logInfo(TAG, "请求和当前用户的关系失败");
                return;
            }

            RoomUserInfoDialog.this.user.relation = result.relation;
            RoomUserInfoDialog.this.user.isFollowing = AppUtils.isFollowed(RoomUserInfoDialog.this.user.relation);
            if (RoomUserInfoDialog.this.user.isFollowing) {
                RoomUserInfoDialog.this.disableFollow();
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.updateFollowText(followButton, RoomUserInfoDialog.this.user.relation);
                }
            });
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "userRelationListener:responseString:" + responseString + "throwable:" + throwable);

        }
    };

    /**
     * The counts are applied through handler. An error response or failure only logs, so the
     * seeded zeros remain.
     */
    private TextHttpResponseHandler userNumRelationsListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "userNumRelationsListener:onSuccess:responseString:" + responseString);

            final UserNumrelationsModel numRelations = GsonHelper.fromJson(responseString, UserNumrelationsModel.class);

            if (numRelations == null || numRelations.dm_error != 0) return;

            RoomUserInfoDialog.this.handler.post(new Runnable() {

                @Override
                public void run() {
                    RoomUserInfoDialog.this.setInkeId(numRelations.num_followings);
                    RoomUserInfoDialog.this.showFans(numRelations.num_followers);
                }
            });
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "userNumRelationsListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * Shows a success toast only when the parsed result has dm_error 0; every other outcome is
     * only logged.
     */
    private TextHttpResponseHandler reportListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "userRankListener:onSuccess:responseString:" + responseString);
            BaseModel result = GsonHelper.fromJson(responseString, BaseModel.class);

            if (result == null || result.dm_error != 0) {
                InKeLog.logInfo(TAG, "举报房间请求失败");
                return;
            }

            ToastHelper.show(StringUtils.getString(R.string.userhome_report_success));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "reportLiveListener:responseString:" + responseString + "throwable:" + throwable);

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_userinfo;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Both views dismiss first and then open the home page by the shown user's id.
            case R.id.user_portrait:
            case R.id.btn_goto_home:
                this.dismiss();
                Navigator.openOtherUserHomeById(this.activity, this.user.id);
                break;

            case R.id.img_close:
                dismiss();
                break;

            case R.id.btn_follow:
                // Nothing happens unless login is confirmed and user is non-null. The request is
                // chosen from the current flag, and then the flag is flipped locally without
                // waiting for any response. Example: isFollowing false sends followUser, sets the
                // flag to true, and onRelationChanged(true) disables the button.
                if (UserManager.getInstance().requireLogin(getContext()) && user != null) {
                    if (user.isFollowing) {
                        UserInfoController.unfollowUser(user);
                    } else {
                        // This analytics event is sent only on a follow, never on an unfollow.
                        ServiceLogProxy.trackEventWithLabel(this.activity, "live", "like");

                        if (UserManager.getInstance().getUser() != null) {
                            // The room model is read from RoomManager into a local, so the field
                            // that the report confirm uses keeps what showUser or onUserInfoReady
                            // set (on a replay, the replay's model).
                            LiveModel roomModel = RoomManager.getInstance().liveModel;

                            UserModel creator = null;

                            if (roomModel != null) creator = roomModel.creator;
                            // Following the room's creator is reported to the room only once
                            if (creator != null && creator.id == user.id && !RoomManager.getInstance().liveStarted) {
                                RoomCtrl.clientFollow();
                                RoomManager.getInstance().liveStarted = true;
                            }
                        }

                        UserInfoController.followUser(user);
                    }


                    user.isFollowing = !user.isFollowing;
                    onRelationChanged(followButton, user.isFollowing);
                }
                break;

            case R.id.root_view:
                InKeLog.logInfo(TAG, "root_view");
                break;

            case R.id.btn_private_chat:
                InKeLog.logInfo(TAG, "onClick:私信");

                this.dismiss();

                InKeLog.logInfo(TAG, "btn_private_chat:mPrivateChatListener:" + this.listener);

                // Waits 500 ms after dismissing before calling back. listener and user are fields,
                // so both are read when the runnable runs, and a null listener then skips the
                // call.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (null != listener) listener.onPrivateChat(user);
                    }
                }, 500);

                break;

            case R.id.btn_reply:
                this.dismiss();

                InKeLog.logInfo(TAG, "btn_reply:mPrivateChatListener:" + this.listener);
                // Same delayed pattern as private chat, but it calls onReply instead.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (null != listener) listener.onReply(user);
                    }
                }, 500);
                break;

            case R.id.img_report:

                // The choice rests on the button's current text. The report label leads to a
                // confirmation; any other label, such as the manage text that onUserInfoReady sets
                // for admins, opens RoomUserSettingDialog for this user.
                if (StringUtils.getString(R.string.room_roomuser_report).equals(reportButton.getText())) {

                    // On confirm, reportLive receives the live's id and the user id as a string,
                    // and reportListener handles the answer. Both buttons close the tip dialog.
                    DialogUtils.showTipDialogFull(this.getContext(), "确定举报该用户", "取消", "确定", new TipDialog.TipDialogListener() {

                        @Override
                        public void onConfirm(TipDialog dialog) {
                            // liveModel is whatever was last assigned in onUserInfoReady or
                            // showUser, read when the user confirms rather than when the dialog
                            // opened.
                            LiveCtrl.reportLive(reportListener, liveModel.id, String.valueOf(user.id));
                            dialog.cancel();
                        }

                        @Override
                        public void onCancel(TipDialog dialog) {
                            dialog.cancel();

                        }
                    });
                } else {
                    RoomUserSettingDialog settingDialog = new RoomUserSettingDialog(activity, user);
                    settingDialog.show();
                }

                break;

            case R.id.manage_layout:
                InKeLog.logInfo(TAG, "btn_manage:mManageUrl:" + this.manageUrl + "mLiveModel:" + RoomManager.getInstance().liveModel);

                if (this.user != null) {
                    // The web page's parameters start from whatever manageUrl holds and add
                    // from=user and live_uid set to the shown user's id. The page opens under the
                    // global_manage title.
                    RequestParams params = new RequestParams(this.manageUrl);
                    params.addParam("from", "user");
                    params.addParam("live_uid", this.user.id);
                    WebKitParam param = new WebKitParam(StringUtils.getString(R.string.global_manage), params);

                    InKeWebActivity.openLink(activity, param);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // After the base detach, the relation callback is released and the listeners are
        // unregistered, so later follow changes notify no one.
        super.onDetachedFromWindow();

        this.relationCallback = null;
        this.unregisterListeners();

        InKeLog.logInfo(TAG, "onDetachedFromWindow");
    }

}

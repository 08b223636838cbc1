/*
 * Builds the signed-in user's own profile screen and keeps it current from network replies and
 * app-wide messages. onShow inflates the layout, binds each row and registers message, event-bus
 * and child-view listeners. onLoadFinished and onResumed then request the user record, balances,
 * rank, record count and relations; each handler writes its reply into the bound TextViews and,
 * for the user record, into UserManager. Login, logout, follow, update, charge and conversion
 * messages re-trigger the matching request, and resumeState, set from ShowFragmentEvent, gates the
 * refresh on resume.
 */
package com.quavatro.ingkee.v1.ui.view.main.my;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.event.ShowFragmentEvent;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.user.InkeVerifySwitchModel;
import com.quavatro.ingkee.entity.user.SelfCenterCacheModel;
import com.quavatro.ingkee.entity.user.ShareModel;
import com.quavatro.ingkee.entity.user.UserAccountResultModel;
import com.quavatro.ingkee.entity.user.UserLiveRecordNumber;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserRankResultModel;
import com.quavatro.ingkee.entity.user.UserResultModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.model.config.ConfigService;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.ui.view.main.my.view.UserHomeGiftContributorListView;
import com.quavatro.ingkee.v1.ui.view.user.UserHomeHeadView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import de.greenrobot.event.EventBus;

/**
 * Serves as the click handler for every bound row. It is also the callback for
 * ConfigService.fetchVerifySwitch, whose answer shows or hides the verify row.
 */
public class MyView extends IngKeeBaseView implements View.OnClickListener, ConfigService.VerifySwitchCallback {
    /**
     * Root content block. setUserData makes it visible once a non-null user arrives, so until then
     * its visibility is whatever the layout declares.
     */
    private View containerView;
    private UserHomeHeadView headView;
    private View inviteButton;
    private View levelButton;
    private TextView levelText;
    private View accountButton;
    private TextView accountText;
    private View gainButton;
    private TextView gainText;
    private View noDisturbButton;
    private View liveButton;
    private TextView liveCountText;
    private TextView inviteText;
    private View verifyButton;
    private TextView verifyText;

    private UserHomeGiftContributorListView giftContributorList;
    /**
     * Holds the last share config that had both url and desc non-empty, stored by shareListener's
     * reply. It stays null until such a reply arrives and is passed to Navigator.openInviteFriend
     * unchanged, so a tap before that passes null.
     */
    protected ShareModel shareModel = null;

    /**
     * Refresh gate read in onResumed: only the value 1 lets a resume refresh the data. Every
     * non-null ShowFragmentEvent overwrites it; for example, a state of 0 suppresses resume
     * refreshes until another event brings back 1.
     */
    private int resumeState = 1;//默认进入页面可刷新

    public MyView(Context context) {
        super(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes one user record into the header, the contributor list, the level row and the verify
     * row. A null user returns early and leaves the container and all earlier values untouched,
     * which is what happens when UserManager holds no user yet.
     */
    private void setUserData(UserModel user) {
        InKeLog.logInfo("MyView", "setData:user:" + user);
        if (null == user) {
            return;
        }

        this.containerView.setVisibility(View.VISIBLE);

        this.headView.setData(user);

        giftContributorList.setUID(user.id);

        // The level is shown as a number plus a unit suffix, e.g. level 12 gives "12 级".
        // rankListener later writes to this same view, so whichever reply lands last is shown.
        this.levelText.setText(user.level + " 级");

        // An inke_verify of 0 shows the localized not-verified string; any other value shows the
        // server's veri_info text as is.
        if (user.inke_verify == 0) {
            this.verifyText.setText(this.getResources().getString(R.string.un_inke_verify));
        } else {
            this.verifyText.setText(user.veri_info);
        }
    }

    /**
     * Shared handler for the account statistics request, fired on load, on resume and after charge
     * or conversion messages. A reply is used only when it parses, carries an account and has
     * dm_error 0; anything else is just logged.
     */
    private TextHttpResponseHandler accountListener = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            InKeLog.logInfo("MyView", "userAccountInfoListener:onPreRequest");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("MyView", "userAccountInfoListener:onSuccess:responseString:" + responseString);
            UserAccountResultModel model = GsonHelper.fromJson(responseString, UserAccountResultModel.class);
            if (null != model && null != model.account && model.dm_error == 0) {
                // gold goes to the account row and point goes to the gain row; see setAccountInfo.
                MyView.this.setAccountInfo(model.account.gold, model.account.point);
                //同时更新存储的资料及现实
                SelfCenterCacheModel cacheModel = UserManager.getInstance()
                        .getSelfCenterCache();
                // Copies the balances into UserManager's self-center cache. This is the cache the
                // header reads through setCacheData in onLoadFinished, so a later load starts from
                // these numbers before any reply.
                cacheModel.gold_count = model.account.gold;
                cacheModel.point_count = model.account.point;
            } else {
                InKeLog.logInfo("MyView", "请求账户信息失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("MyView", "userAccountInfoListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * One instance is shared by every requestUserInfo call, so its requesting flag covers all
     * callers together.
     */
    private UserResultListener userResultListener = new UserResultListener();

    /**
     * The requesting flag is raised in onStart() and cleared in onSuccess and onFailure. While it is true,
     * requestUserInfo issues nothing, so login, resume and update messages arriving close together
     * share one user request.
     */
    private class UserResultListener extends TextHttpResponseHandler {
        protected boolean requesting = false;

        @Override
        public void onStart() {
            requesting = true;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("MyView", "UserResultListener:onSuccess:responseString:" + responseString);
            // The flag is cleared before parsing, so a malformed body still allows the next
            // request to go out.
            requesting = false;
            UserResultModel model = GsonHelper.fromJson(responseString, UserResultModel.class);
            InKeLog.logInfo("MyView", "userInfoListener:onResult:model:" + model);
            if (null != model && model.dm_error == 0) {
                // A good reply both repaints the views and replaces UserManager's stored user,
                // which later loads read back through getUser.
                MyView.this.setUserData(model.user);
                UserManager.getInstance().setUser(model.user);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("MyView", "UserResultListener:responseString:" + responseString + "throwable:" + throwable);
            requesting = false;
        }

    }

    /**
     * Listens for message 2079. It re-fetches only the balances through accountListener, not the
     * full user record.
     */
    private MessageListener conversionListener = new MessageListener() {
        @Override
        public void handleMessage(int senderId, int nid, int type, Object data) {
            InKeLog.logInfo("MyView", "conversionDiamondsListener:兑换钻石成功");
            UserInfoController.getUserStatisticInfo(accountListener);
        }
    };

    /**
     * Listens for message 3022 and refreshes the balances through the same shared accountListener.
     */
    private MessageListener chargeListener = new MessageListener() {
        @Override
        public void handleMessage(int senderId, int nid, int type, Object data) {
            InKeLog.logInfo("MyView", "chargeSuccessListener:充值成功");
            UserInfoController.getUserStatisticInfo(accountListener);
        }
    };

    /**
     * Listens for message 50103. It calls requestUserInfo(false), so no 9015 share request is
     * sent, and the call is dropped if a user request is already in flight.
     */
    private MessageListener userInfoUpdateListener = new MessageListener() {
        @Override
        public void handleMessage(int senderId, int nid, int type, Object data) {
            InKeLog.logInfo("MyView", "userInfoUpdateListener:关注了某人或对某人取消了关注");
            InKeLog.logInfo("MyView", "updateinfo");
            requestUserInfo(false);
        }
    };

    /**
     * Listens for message 50102. Header relations are reloaded only when nid is 0 and a user is
     * logged in; every other nid is ignored.
     */
    private MessageListener followChangeListener = new MessageListener() {
        @Override
        public void handleMessage(int senderId, int nid, int type, Object data) {
            InKeLog.logInfo("MyView", "userFollowChangeListener:关注了某人或对某人取消了关注");
            if (nid == 0) {
                if (UserManager.getInstance().isLogin()) {
                    MyView.this.headView.loadRelations();
                }
            }
        }
    };

    /**
     * Listens for message 1001. A nonzero nid returns before any view change. On nid 0 the header
     * follows UserManager's current login state, and the forced request also sends 9015, which
     * reaches shareListener.
     */
    private MessageListener logInListener = new MessageListener() {
        @Override
        public void handleMessage(int senderId, int nid, int type, Object data) {
            InKeLog.logInfo("MyView", "logInListener:errorCode:" + nid + "arg2:" + type + ":dataobj:" + data + ":isLogin:" + UserManager.getInstance().isLogin());
            if (nid != 0){
                return;
            }

            MyView.this.setIsLogin(UserManager.getInstance().isLogin());
            InKeLog.logInfo("MyView", "isLogin");
            requestUserInfo(true);
        }
    };

    /**
     * Listens for message 1002. The stored user is cleared first, so the isLogin value read next
     * is taken after the clear and the header is updated from it.
     */
    private MessageListener logOutListener = new MessageListener() {
        @Override
        public void handleMessage(int senderId, int nid, int type, Object data) {
            InKeLog.logInfo("MyView", "logOutListener:errorCode:" + nid + "arg2:" + type + ":dataobj:" + data + ":isLogin:" + UserManager.getInstance().isLogin());
            UserManager.getInstance().setUser((UserModel) null);
            MyView.this.setIsLogin(UserManager.getInstance().isLogin());
        }
    };

    /**
     * Listens for message 9015. It issues a GET for the share config and updates the invite row
     * from the reply.
     */
    private MessageListener shareListener = new MessageListener() {
        @Override
        public void handleMessage(int senderId, int nid, int type, Object data) {
            // The session key is appended to the share endpoint before the DNS-aware GET is sent.
            String url = AppUtils.appendSessionKey(ConfigUrl.EVENT_SHARE.getUrl());
            InKeLog.logInfo("MyView", "url:" + url);
            HttpClientUtil.getWithDns(url, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The invite row shows only when the body parses, dm_error is 0, and both url
                    // and desc are non-empty. An empty body, a parse miss, an error code or a
                    // network failure all hide it.
                    if (TextUtils.isEmpty(responseString)){
                        InKeLog.logInfo("MyView", "GONE2");
                        MyView.this.inviteButton.setVisibility(View.GONE);
                    }else {
                        InKeLog.logInfo("MyView", "responseString:" + responseString);
                        ShareModel model = GsonHelper.fromJson(responseString, ShareModel.class);
                        if (null != model && model.dm_error == 0) {
                            // Example: a url with an empty desc hides the row and keeps the
                            // previous shareModel unchanged.
                            if (!TextUtils.isEmpty(model.url) && !TextUtils.isEmpty(model.desc)){
                                MyView.this.inviteButton.setVisibility(View.VISIBLE);
                                MyView.this.shareModel = model;
                                MyView.this.inviteText.setText(model.desc);
                            } else {
                                InKeLog.logInfo("MyView", "GONE4");
                                MyView.this.inviteButton.setVisibility(View.GONE);
                            }
                        } else {
                            InKeLog.logInfo("MyView", "GONE3");
                            MyView.this.inviteButton.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    InKeLog.logInfo("MyView", "onFailure + responseString:" + responseString);
                    InKeLog.logInfo("MyView", "GONE1");
                    MyView.this.inviteButton.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Failure path of the verify-switch fetch: the verify row is hidden.
     */
    @Override
    public void onFailure() {
        setInkeVerify(false);
    }

    @Override
    public void onSuccess(InkeVerifySwitchModel inkeVerifySwitchModel) {
        // Only a vuser_apply_switch of exactly 1 shows the verify row; 0 or any other value hides
        // it.
        if (1 == inkeVerifySwitchModel.data.vuser_apply_switch) {
            setInkeVerify(true);
        } else {
            setInkeVerify(false);
        }
    }

    /**
     * Inflates main_me and binds every row before registering listeners. registerListeners must
     * run last because it calls into giftContributorList and headView, which stay null until they
     * are found here.
     */
    @Override
    public void onShow() {
        super.onShow();
        this.setContentView(R.layout.main_me);
        InKeLog.logInfo("MyView", "init:ViewParam:" + this.getViewParam());
        this.containerView = this.findViewById(R.id.main_me_container);

        this.headView = (UserHomeHeadView) this.findViewById(R.id.user_head);
        this.inviteButton = this.findViewById(R.id.btn_my_invite);
        this.inviteButton.setOnClickListener(this);
        // The invite label is looked up inside the invite button rather than across the whole
        // view.
        this.inviteText = (TextView) this.inviteButton.findViewById(R.id.text_my_invite);
        this.levelButton = this.findViewById(R.id.btn_my_level);
        this.levelButton.setOnClickListener(this);
        this.levelText = (TextView) this.findViewById(R.id.my_level);
        this.accountButton = this.findViewById(R.id.btn_my_account);
        this.accountButton.setOnClickListener(this);
        this.accountText = (TextView) this.findViewById(R.id.txt_my_account);
        this.gainButton = this.findViewById(R.id.btn_my_gain);
        this.gainButton.setOnClickListener(this);
        this.gainText = (TextView) this.findViewById(R.id.txt_my_gain);
        this.noDisturbButton = this.findViewById(R.id.btn_no_disturb);
        this.noDisturbButton.setOnClickListener(this);
        this.liveButton = this.findViewById(R.id.btn_my_live);
        this.liveButton.setOnClickListener(this);
        this.liveCountText = (TextView) this.findViewById(R.id.txt_my_live);
        this.giftContributorList = (UserHomeGiftContributorListView) this.findViewById(R.id.myview_userhome_gift_contributors);

        this.verifyButton = this.findViewById(R.id.myview_verify);
        this.verifyButton.setOnClickListener(this);
        this.verifyText = (TextView) this.findViewById(R.id.verify_text);

        this.registerListeners();
    }


    /**
     * Uses GONE rather than INVISIBLE, so a hidden verify row takes up no space in the layout.
     */
    private void setInkeVerify(boolean isVisible) {
        if (isVisible) {
            this.verifyButton.setVisibility(View.VISIBLE);
        } else {
            this.verifyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this view with the default EventBus, which delivers to onEventMainThread. It also
     * starts the two child views' listeners and adds seven MessageCenter listeners keyed by
     * message id.
     */
    private void registerListeners() {
        EventBus.getDefault().register(this);
        MessageCenter.getInstance().addListener(1001, this.logInListener);
        this.giftContributorList.registerListener();
        this.headView.registerListener();
        MessageCenter.getInstance().addListener(9015, this.shareListener);
        MessageCenter.getInstance().addListener(1002, this.logOutListener);
        MessageCenter.getInstance().addListener(50102, this.followChangeListener);
        MessageCenter.getInstance().addListener(50103, this.userInfoUpdateListener);
        MessageCenter.getInstance().addListener(3022, this.chargeListener);
        MessageCenter.getInstance().addListener(2079, this.conversionListener);
    }

    /**
     * Called from onDetachedFromWindow. It removes the same ids with the same field instances that
     * registerListeners added, so each removal matches its registration.
     */
    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        MessageCenter.getInstance().removeListener(1001, this.logInListener);
        this.giftContributorList.unregisterListener();
        this.headView.unregisterListener();
        MessageCenter.getInstance().removeListener(9015, this.shareListener);
        MessageCenter.getInstance().removeListener(1002, this.logOutListener);
        MessageCenter.getInstance().removeListener(50102, this.followChangeListener);
        MessageCenter.getInstance().removeListener(50103, this.userInfoUpdateListener);
        MessageCenter.getInstance().removeListener(3022, this.chargeListener);
        MessageCenter.getInstance().removeListener(2079, this.conversionListener);
    }

    /**
     * 请求用户信息；isForce 为 true 时另发消息 9015
     */
    private void requestUserInfo(boolean isForce) {
        InKeLog.logInfo("MyView", "requestUserInfo:isRequestingUserInfo:" + userResultListener.requesting + "是否登录:" + UserManager.getInstance().isLogin() + "用户ID:" + UserManager.getInstance().getUid());
        // Nothing is sent while a user request is in flight, when no user is logged in, or when
        // the uid is 0. The 9015 message is tied to a request that is actually issued, so a forced
        // call that fails the guard sends no share request either.
        if (!userResultListener.requesting && UserManager.getInstance().isLogin() && UserManager.getInstance().getUid() != 0) {
            UserInfoController.getUserInfo(userResultListener, UserManager.getInstance().getUid());
            if (isForce) {
                InKeLog.logInfo("MyView", "isLoginInOrResume");
                MessageCenter.getInstance().sendMessage(9015, 0, 0, null);
            }
        }
    }


    /**
     * First display path. It asks for the verify switch, logs a tab-click event with the network
     * type, and shows a toast when no network is available. Only when a user is logged in does it
     * paint cached data and make five refresh calls.
     */
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        ConfigService.fetchVerifySwitch(this);

        Map<String, String> params = new HashMap<>();
        String network = NetworkUtil.getNetworkType();
        params.put("conn", network);
        ServiceLogProxy.trackEventWithParams(getContext(), "home", "homeTabClick", params);

        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            ToastHelper.show(StringUtils.getString(R.string.network_no_avaliable));
        }

        InKeLog.logInfo("MyView", "refresh:isLogin:" + UserManager.getInstance().isLogin() + "用户信息:" + UserManager.getInstance().getUser() + "用户id:" + UserManager.getInstance().getUid());
        this.setIsLogin(UserManager.getInstance().isLogin());
        if (UserManager.getInstance().isLogin()) {
            // The cached user and the self-center cache are painted first, so the screen shows
            // values before any reply arrives; the replies then overwrite them.
            this.setUserData(UserManager.getInstance().getUser());
            //由缓存启动
            this.headView.setCacheData(UserManager.getInstance().getSelfCenterCache());
            InKeLog.logInfo("MyView", "refresh");
            // Not forced, so this path sends no 9015 share request; the invite row is updated only
            // from login or resume.
            this.requestUserInfo(false);
            this.headView.loadRelations();
            UserInfoController.getUserStatisticInfo(accountListener);
            UserInfoController.getUserRank(rankListener, UserManager.getInstance().getUid());
            LiveRecordCtrl.getUserRecordNumber(recordNumListener, UserManager.getInstance().getUid());
        }

        // A zero-delay post runs requestLayout on the next main-loop turn, after the visibility
        // and text changes above have been applied.
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                MyView.this.requestLayout();
            }

        }, 0);

        this.initialized = false;
    }

    /**
     * Example: gold 30 and point 5 show "5" in the gain row and "30 " with a trailing space in the
     * account row.
     */
    private void setAccountInfo(int gold, int point) {
        this.gainText.setText(String.valueOf(point));
        this.accountText.setText(String.valueOf(gold) + " ");
    }

    /**
     * Only passes the flag on to the header, after logging the current uid.
     */
    private void setIsLogin(boolean isLogin) {
        InKeLog.logInfo("MyView", "setIsLogin:userid:" + UserManager.getInstance().getUid() + "isLogin:" + isLogin);
        this.headView.setIsLogin(isLogin);
    }

    /**
     * Static join-point descriptor for the execution of onResume. It is built once in the static
     * initializer and used by onResumed to make the join point it hands to CommonAspect.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    /**
     * Builds that descriptor with a Factory bound to this class. The static block runs it at class
     * initialization, before any instance can reach onResumed.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MyView.java", MyView.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.v1.ui.view.main.my.MyView", "", "", "", "void"), 287);
    }

    /**
     * VdsAgent.onClick runs on every click, before dispatch by view id. Level, account and gain
     * taps send an analytics event with the current network type before navigating. Level,
     * account, gain, no-disturb and live-record taps also send a page-view log, each with its own
     * code.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_my_invite://邀请好友
                InKeLog.logInfo("MyView", "邀请好友");
                InKeLog.logInfo("MyView", "mShareModel:" + this.shareModel);
                Navigator.openInviteFriend(getContext(), this.shareModel);
                break;
            case R.id.btn_my_level://我的等级
                InKeLog.logInfo("MyView", "我的等级");
                Map<String, String> params = new HashMap<>();
                String network = NetworkUtil.getNetworkType();
                params.put("conn", network);
                ServiceLogProxy.trackEventWithParams(getContext(), "home", "homeClickLevel", params);
                WebKitParam param = new WebKitParam(StringUtils.getString(R.string.userhome_my_level), ConfigUrl.RANK_INFO_PAGE.getUrl());
                InKeWebActivity.openLink(getContext(), param);
                LogReporter.getInstance().sendPageViewLog("2500", "uc");
                break;
            case R.id.btn_my_account://我的帐户
                InKeLog.logInfo("MyView", "我的钻石");
                Map<String, String> params1 = new HashMap<>();
                String network1 = NetworkUtil.getNetworkType();
                params1.put("conn", network1);
                params1.put("enter_type", "home");
                ServiceLogProxy.trackEventWithParams(getContext(), "payment", "payEnter", params1);
                Navigator.openCharge(getContext(), "home");
                LogReporter.getInstance().sendPageViewLog("2700", "uc");
                break;
            case R.id.btn_my_gain://我的收入
                InKeLog.logInfo("MyView", "我的映票");
                Map<String, String> params2 = new HashMap<>();
                String network2 = NetworkUtil.getNetworkType();
                params2.put("conn", network2);
                ServiceLogProxy.trackEventWithParams(getContext(), "home", "homeClickIncome", params2);
                Navigator.openMyGain(getContext());
                LogReporter.getInstance().sendPageViewLog("2600", "uc");
                break;
            case R.id.btn_no_disturb://勿扰
                Navigator.openUserSettingMsgNoDisturb(getContext());
                LogReporter.getInstance().sendPageViewLog("2800", "uc");
                break;
            case R.id.btn_my_live://我的录制
                InKeLog.logInfo("MyView", "录播");
                // The live-record screen opens only when a user is stored. The context is cast to
                // IngKeeBaseActivity, so this view must be hosted by one.
                if (null != UserManager.getInstance().getUser()) {
                    Navigator.openUserLiveRecords((IngKeeBaseActivity) this.getContext(), UserManager.getInstance().getUid());
                    LogReporter.getInstance().sendPageViewLog("2400", "uc");
                }
                break;
            case R.id.myview_verify://我要认证
                Navigator.openInkeVerify(getContext(), "uc");
                break;
            default:
                break;
        }

    }

    /**
     * 获取用户直播录制数
     */
    private TextHttpResponseHandler recordNumListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("MyView", "userRecordNum:onSuccess:responseString:" + responseString);
            if (!TextUtils.isEmpty(responseString)) {
                UserLiveRecordNumber model = GsonHelper.fromJson(responseString, UserLiveRecordNumber.class);
                InKeLog.logInfo("MyView", "userInfoListener:onResult:model:" + model);
                if (null != model && model.dm_error == 0) {
                    InKeLog.logInfo("MyView", "userInfoListener:onResult:user:" + UserManager.getInstance().getUser());

                    // An empty body, a parse miss or a nonzero dm_error keeps the previous count.
                    // For example, number 7 is shown as "7 个".
                    String number = model.number + " 个";
                    MyView.this.liveCountText.setText(number);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        }
    };

    /**
     * Writes rank.level into the same levelText that setUserData fills, so whichever reply arrives
     * last is shown. The text changes only while a user is still stored, so a reply that arrives
     * after logout leaves it alone.
     */
    private TextHttpResponseHandler rankListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("MyView", "userRankListener:onSuccess:responseString:" + responseString);
            if (!TextUtils.isEmpty(responseString)) {
                UserRankResultModel model = GsonHelper.fromJson(responseString, UserRankResultModel.class);
                InKeLog.logInfo("MyView", "userInfoListener:onResult:model:" + model);
                if (null != model && null != model.rank && model.dm_error == 0) {
                    InKeLog.logInfo("MyView", "userInfoListener:onResult:user:" + UserManager.getInstance().getUser());
                    if (null != UserManager.getInstance().getUser()) {

                        String level = model.rank.level + " 级";
                        MyView.this.levelText.setText(level);

                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("MyView", "userRankListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };

    /**
     * Undoes everything registerListeners added, so message and event delivery to this view stops
     * once it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.unregisterListeners();
    }

    @Override
    public void onResumed() {
        // The try/finally makes sure CommonAspect.onResumeView always receives this join point,
        // even if the refresh below throws.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        try {
            super.onResumed();
            // With resumeState 1, this forces a user request, which also sends 9015 when it is
            // issued. It then refreshes balances, rank, relations and the record count; those four
            // calls are made here without a login check.
            if (this.resumeState == 1) {// 仅在可刷新状态下刷新数据
                this.requestUserInfo(true);

                UserInfoController.getUserStatisticInfo(accountListener);

                UserInfoController.getUserRank(rankListener, UserManager.getInstance().getUid());

                this.headView.loadRelations();

                LiveRecordCtrl.getUserRecordNumber(recordNumListener, UserManager.getInstance().getUid());
            }
        } finally {
            CommonAspect.aspectOf().onResumeView(point);
        }
    }

    /**
     * greenrobot EventBus delivers ShowFragmentEvent here on the main thread because of the method
     * name. The event's state becomes resumeState, and null events are ignored.
     */
    public void onEventMainThread(ShowFragmentEvent visibly) {
        if (null != visibly) {
            resumeState = visibly.state;
        }

    }

}

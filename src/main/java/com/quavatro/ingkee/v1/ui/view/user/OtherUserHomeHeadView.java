/*
 * Builds the header of another user's home page: base user info, a banner for the user's current
 * live, fans and followings buttons, a back button, lives/homepage tabs and a manage button.
 * setData stores the user and starts two LiveCtrl requests. The live-now lookup, skipped when
 * RoomManager reports ready, decides the banner. The operator-auth lookup saves the returned
 * address in the static manageUrl. initViews shows the manage button only if that shared address
 * is already set, so an auth response affects headers built later, not the current one. Tab
 * changes reach the OnResultCodeListener as 0 for lives and 1 for homepage.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveNowPublishModel;
import com.quavatro.ingkee.entity.live.LiveNowPublishResultModel;
import com.quavatro.ingkee.entity.live.LiveOperAuthResultModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.view.user.callback.OnResultCodeListener;

import org.apache.http.Header;

public class OtherUserHomeHeadView extends UserHomeHeadBaseView {
    private static final String tag = OtherUserHomeHeadView.class.getSimpleName();
    /**
     * Static, so an address from one header's auth response is shared by every instance and
     * outlives this view; only a later response with dm_error 0 replaces it.
     */
    public static String manageUrl = "";
    private View liveContainer;
    public ImageButton backButton;
    private Button manageButton;

    private OnResultCodeListener tabListener;
    private UserModel userModel = null;

    private TextHttpResponseHandler liveOperAuthListener = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo(tag, "liveOperAuthListener:responseString:" + s + "throwable:" + throwable);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            InKeLog.logInfo(tag, "liveOperAuthListener:onSuccess:responseString:" + s);
            LiveOperAuthResultModel result = GsonHelper.fromJson(s, LiveOperAuthResultModel.class);
            // result.addr is stored even when empty, but sLoaded is set only for a non-empty
            // address.
            if (result != null && result.dm_error == 0) {
                manageUrl = result.addr;
                InKeLog.logInfo("TAG", "mManageUrl = " + manageUrl);
                if (!TextUtils.isEmpty(manageUrl)) {
                    sLoaded = true;
                }
                InKeLog.logInfo(tag, "liveOperAuthListener:onResult:mManageUrl:" + manageUrl);
            } else {
                InKeLog.logInfo(tag, "liveOperAuthListener:onResult:请求失败");
            }
        }
    };

    /**
     * Live from the latest live-now response; a banner tap enters this live and does nothing while
     * it is null.
     */
    private LiveNowPublishModel currentLive = null;

    /**
     * An empty, unparseable or dm_error response clears currentLive and hides the banner.
     * onFailure clears currentLive but leaves the banner's visibility as it was.
     */
    private TextHttpResponseHandler liveNowPublishListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo(tag, "liveNowPublishListener:responseString:" + s + "throwable:" + throwable);
            currentLive = null;
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            InKeLog.logInfo(tag, "liveNowPublishListener:onSuccess:responseString:" + s);
            // An empty body means no live, so currentLive is cleared and the banner hidden.
            if (TextUtils.isEmpty(s)) {
                currentLive = null;
                updateLiveNowPublish(currentLive);
                return;
            }
            LiveNowPublishResultModel resultModel = GsonHelper.fromJson(s, LiveNowPublishResultModel.class);
            InKeLog.logInfo(tag, "liveNowPublishListener:onSuccess:model:" + resultModel);
            if (resultModel == null || resultModel.dm_error != 0) {
                InKeLog.logInfo(tag, "liveNowPublishListener:onSuccess:请求失败");
                currentLive = null;
                updateLiveNowPublish(currentLive);
                return;
            }

            // resultModel.live may itself be null, in which case updateLiveNowPublish hides the
            // banner.
            currentLive = resultModel.live;

            updateLiveNowPublish(currentLive);
        }
    };

    /**
     * Net effect: the banner is visible only when the model is non-null and its pub_stat is
     * non-zero. Example: pub_stat 0 first shows the banner and then hides it, while pub_stat 1
     * leaves it shown.
     */
    private void updateLiveNowPublish(LiveNowPublishModel mCurLiveModel) {
        InKeLog.logInfo(tag, "setLiveNowPublish:curLiveModel:" + mCurLiveModel);
        liveContainer.setVisibility((mCurLiveModel == null) ? View.GONE : View.VISIBLE);
        if (mCurLiveModel == null || mCurLiveModel.pub_stat != 0) {
            return;
        }
        liveContainer.setVisibility(View.GONE);
    }

    private int curTab = 1;

    /**
     * Tab 0 selects livesButton and 1 selects homepageButton; any other value changes no selection
     * but is still stored and passed to the listener.
     */
    private void setCurTab(int tab) {
        InKeLog.logInfo(tag, "setCurTab:tab:" + tab);
        curTab = tab;
        switch (curTab) {
            case 0:
                livesButton.setSelected(true);
                homepageButton.setSelected(false);
                break;
            case 1:
                livesButton.setSelected(false);
                homepageButton.setSelected(true);
                break;
        }
        // Without a listener set through setTabListener, a change only updates the buttons.
        if (tabListener != null) {
            tabListener.onResultCode(curTab);
        }
    }

    /**
     * Set by onRelationsLoaded and onLivesNumLoaded; each flag turns true when its count arrives
     * and nothing here sets it back to false.
     */
    private boolean isRelationsLoaded = false;
    private boolean isLiveNumLoaded = false;
    private int liveNum = 0;
    private int numFollowings = 0;
    private int numFollowers = 0;


    public OtherUserHomeHeadView(Context context) {
        super(context);
    }


    @Override
    protected void initViews() {
        super.initViews();
        liveContainer = findViewById(R.id.onlive_container);
        // Hidden until liveNowPublishListener reports a live.
        liveContainer.setVisibility(View.GONE);
        liveContainer.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        // The header starts on the homepage tab.
        setCurTab(1);

        manageButton = (Button) findViewById(R.id.btn_manage_inuser);
        manageButton.setOnClickListener(this);

        InKeLog.logInfo("TAG", "isSuccess = " + sLoaded + "mManageUrl = " + manageUrl);

        // Decided once, from the static state; the auth handler never touches the button, so a
        // response arriving after this leaves it as laid out.
        if (sLoaded) {
            if (!TextUtils.isEmpty(manageUrl)) {
                manageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onLivesNumLoaded(int number) {
        InKeLog.logInfo(tag, "onLiveNumLoaded:number:" + number + "mIsUserNumRelationsLoaded:" + isRelationsLoaded);
        isLiveNumLoaded = true;
        liveNum = number;
    }

    @Override
    protected void onRelationsLoaded(int num_followings, int num_followers) {
        InKeLog.logInfo(tag, "onLiveNumLoaded:num_followings:" + num_followings + "num_followers:" + num_followers + "mIsLiveNumLoaded:" + isLiveNumLoaded + "mLiveNum:" + liveNum);
        isRelationsLoaded = true;
        numFollowings = num_followings;
        numFollowers = num_followers;
    }

    @Override
    public void setData(UserModel user) {
        super.setData(user);
        // A null user is ignored after super.setData, leaving userModel unset and sending neither
        // request.
        if (user == null) {
            return;
        }
        this.userModel = user;
        InKeLog.logInfo(tag, "setData:isInRoom:" + RoomManager.getInstance().ready);
        // While RoomManager reports ready, no live-now request is sent and the banner is hidden.
        if (!RoomManager.getInstance().ready) {
            LiveCtrl.getLiveNowPublish(liveNowPublishListener, user.id);
        } else {
            liveContainer.setVisibility(View.GONE);
        }


        // Sent on every non-null setData, so each call refreshes the shared manageUrl.
        LiveCtrl.getOperAuth(liveOperAuthListener);

    }

    public void setTabListener(OnResultCodeListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void loadRelations() {
        // Uses the base class's user rather than userModel and returns without a request when it
        // is null.
        InKeLog.logInfo(tag, "requestUserNumRelation:mUser:" + user);
        if (user == null) {
            return;
        }
        UserInfoController.getNumRelations(relationsListener, user.id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.other_user_home_head;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                if (context != null && context instanceof IngKeeBaseActivity) {
                    ((IngKeeBaseActivity) context).onBackPressed();
                    return;
                }
                return;
            // Fans and followings open the user list with the same type strings FriendsView reads,
            // passing this user's id.
            case R.id.btn_fans:
                if (userModel != null) {
                    Navigator.openUserList(getContext(), "type_fans", this.userModel.id);
                    LogReporter.getInstance().sendPageViewLog("6000", "otheruc");
                }
                return;
            case R.id.btn_followings:
                if (userModel != null) {
                    Navigator.openUserList(getContext(), "type_follows", this.userModel.id);
                    LogReporter.getInstance().sendPageViewLog("5000", "otheruc");
                }
                return;
            case R.id.user_portrait:
                InKeLog.logInfo(tag, "user_portrait:mUser:" + user);
                if (user != null) {
                    Navigator.openOtherUserHomeSavePortrait(getContext(), user);
                    LogReporter.getInstance().sendPageViewLog("2200", "otheruc");
                }
                return;
            case R.id.onlive_container:
                InKeLog.logInfo(tag, "onlive_container:mCurLiveModel:" + currentLive);
                if (currentLive != null) {
                    // Only a banner tap made after a live has loaded enters the room.
                    Navigator.requestAndEnterLive(context, currentLive.id, "uc", 0);
                }
                return;
            case R.id.btn_lives:
                setCurTab(0);
                return;
            case R.id.btn_homepage:
                setCurTab(1);
                return;

            case R.id.btn_manage_inuser:
                InKeLog.logInfo(tag, "btn_manage:mManageUrl:" + manageUrl + "mUser:" + user);
                // Opens manageUrl in the web activity with from=user and live_uid set to the
                // viewed user's id.
                if (user != null) {
                    InKeLog.logInfo(tag, "btn_manage:manageUrl:" + manageUrl);
                    RequestParams params = new RequestParams(manageUrl);
                    params.addParam("from", "user");
                    params.addParam("live_uid", user.id);
                    WebKitParam param = new WebKitParam(StringUtils.getString(R.string.global_manage), params);
                    InKeWebActivity.openLink(context, param);
                }
                return;
        }
    }
}

/*
 * Fills a user home page header from a UserModel and from server replies. setData shows the
 * model's own fields at once, then starts three requests: user rank, account in/out gold and
 * live-record count. Each reply arrives at one TextHttpResponseHandler field, which parses the
 * JSON with GsonHelper and updates views only when dm_error is 0. Follow and fan counts come from
 * a separate loadRelations call. The user field is shared state that the handlers read when a
 * reply arrives, and a message listener, added and removed in pairs, re-requests the live-record
 * count.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserAccountInOutResultModel;
import com.quavatro.ingkee.entity.user.UserLiveRecordNumber;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserNumrelationsModel;
import com.quavatro.ingkee.entity.user.UserRankResultModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.view.main.my.view.UserHomeGiftContributorListView;
import com.quavatro.ingkee.v1.ui.view.user.callback.UploadPortraitListener;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

import org.apache.http.Header;

/**
 * Abstract base for home headers: subclasses get overridable hooks (onLivesNumLoaded,
 * onAccountInOutLoaded, onRelationsLoaded) that run after the matching view update. Every id
 * looked up in initViews must exist in the inflated layout, since a missing one makes findViewById
 * return null and the next setOnClickListener or setter call throws.
 */
public abstract class UserHomeHeadBaseView extends CustomBaseViewRelative implements View.OnClickListener {
    /**
     * Assigned by setData even when null. Handlers read it when their reply lands, not when the
     * request was sent, so a late reply uses whichever user is current then.
     */
    protected UserModel user;
    protected View headContainer;
    protected SimpleDraweeView portraitView;
    protected SimpleDraweeView userTypeView;
    protected TextView usernameView;
    protected ImageView genderView;
    /**
     * Written twice per setData: first from model.level, then again when the rank reply succeeds.
     */
    private ImageView levelView;


    protected View verifyContainer;

    protected TextView verifyReasonView;
    protected TextView userIdView;
    
    protected UserHomeGiftContributorListView giftContributorList;

    protected UploadPortraitListener uploadPortraitListener;

   


    /**
     * 我关注view
     */
    protected View followingsButton;

    /**
     * 我关注数量
     */
    protected TextView followingsText;


    /**
     * 开播数量按钮view
     */
    protected View livesButton;

    /**
     * 粉丝数量按钮view
     */
    protected View fansButton;
    
    protected View homepageButton;
    

    /**
     * 粉丝数量
     */
    protected TextView fansText;

    /**
     * 个性签名
     */
    protected TextView descView;

    protected View accountInoutContainer;
    protected TextView accountInoutView;

    
    protected static boolean sLoaded = false;

    public UserHomeHeadBaseView(Context context) {
        super(context);

    }

    public UserHomeHeadBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Binds every view field and attaches this as click listener to the portrait and the four
     * buttons; setData and all handlers dereference these fields, so this must run first.
     */
    @Override
    protected void initViews() {
        headContainer = findViewById(R.id.home_head_container);
        headContainer.setBackgroundColor(getResources().getColor(R.color.theme_main_2));

        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);
        userTypeView = (SimpleDraweeView) findViewById(R.id.img_user_type);
        usernameView = (TextView) findViewById(R.id.txt_username);
        genderView = (ImageView) findViewById(R.id.img_gender);
        levelView = (ImageView) findViewById(R.id.img_my_level);

        verifyContainer = findViewById(R.id.verify_container);
        verifyReasonView = (TextView) findViewById(R.id.txt_verify_reason);
        userIdView = (TextView) findViewById(R.id.txt_userid);
        
        giftContributorList = (UserHomeGiftContributorListView) findViewById(R.id.userhome_gift_contributors);

        followingsButton = findViewById(R.id.btn_followings);
        followingsButton.setOnClickListener(this);
        followingsText = (TextView) findViewById(R.id.txt_followings);

        livesButton = findViewById(R.id.btn_lives);
        livesButton.setOnClickListener(this);
        fansButton = findViewById(R.id.btn_fans);
        fansButton.setOnClickListener(this);
        
        homepageButton = findViewById(R.id.btn_homepage);
        homepageButton.setOnClickListener(this);
        
        fansText = (TextView) findViewById(R.id.txt_fans);
        descView = (TextView) findViewById(R.id.txt_desc);

        accountInoutContainer = findViewById(R.id.account_inout_container);
        accountInoutView = (TextView) findViewById(R.id.txt_account_inout);

        uploadPortraitListener = new UploadPortraitListener(getContext(), false);

    }


    /**
     * The type icon is always updated from rank; only the reason row depends on the text, hidden
     * as GONE so it takes no space when the reason is empty or null.
     */
    private void setVerifyInfo(int rank, String reason) {
        AppUtils.setUserTypeIcon(this.userTypeView, rank);
        if (TextUtils.isEmpty(reason)) {
            verifyContainer.setVisibility(View.GONE);
        } else {
            verifyContainer.setVisibility(View.VISIBLE);
            verifyReasonView.setText(reason);
        }
    }

    private void setDescription(String desc) {
        // Only a missing or empty string, or exactly one space, shows the placeholder; longer
        // whitespace is shown as is.
        if (TextUtils.isEmpty(desc) || (desc.length() == 1 && desc.equals(" "))) {
            descView.setText(StringUtils.formatString(R.string.userhome_empty_desc));
        } else {
            descView.setText(desc);
        }
    }

    /**
     * The result goes to recordNumListener. This is also the path used to refresh the count after
     * a live-record message.
     */
    private void requestLiveRecordNum(int uid) {
        // 请求用户录播数量
        LiveRecordCtrl.getUserRecordNumber(this.recordNumListener, uid);
    }


    /**
     * Shows the account in/out gold. Failure hides the row; success shows it through
     * setAccountOut.
     */
    private TextHttpResponseHandler accountInOutListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo("UserHomeHeadBaseView", "accountInOutListener:responseString:" + s + "throwable:" + throwable);
            accountInoutContainer.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String s) {
            InKeLog.logInfo("UserHomeHeadBaseView", "accountInOutListener:onSuccess:responseString:" + s);
            UserAccountInOutResultModel result = GsonHelper.fromJson(s, UserAccountInOutResultModel.class);
            // All three checks are needed: a parse failure gives null, a reply without inout would
            // throw on .gold, and a nonzero dm_error is a server-side error.
            if (result != null && result.inout != null && result.dm_error == 0) {
                setAccountOut(result.inout.gold);
                onAccountInOutLoaded(result.inout.gold);
            } else {
                InKeLog.logInfo("UserHomeHeadBaseView", "请求用户账号收支消息失败");
                // setAccountOut makes the row visible, so the GONE call must come after it; the
                // net effect is a hidden row whose text reads 0.
                setAccountOut(0);
                accountInoutContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Only the level icon is touched here. On failure or any rejected reply the icon drawn from
     * model.level in setData stays.
     */
    private TextHttpResponseHandler userRankListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo("UserHomeHeadBaseView", "userRankListener:responseString:" + s + "throwable:" + throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("UserHomeHeadBaseView", "userRankListener:onSuccess:responseString:" + responseString);

            // An empty body returns before parsing, so GsonHelper is never called with nothing to
            // parse.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }

            UserRankResultModel model = GsonHelper.fromJson(responseString, UserRankResultModel.class);

            if (model != null && model.rank != null && model.dm_error == 0) {
                InKeLog.logInfo("UserHomeHeadBaseView", "userInfoListener:onResult:model:" + model);
                InKeLog.logInfo("UserHomeHeadBaseView", "userInfoListener:onResult:user:" + UserManager.getInstance().getUser());
                // The icon is redrawn only while someone is logged in, and it uses the viewed
                // user's gender.
                if(UserManager.getInstance().getUser()!=null && user!=null){
                    AppUtils.setUserLevelImage(levelView, model.rank.level, user.gender);
                }
            }
        }
    };

    /**
     * On success the count goes to setLivesNum and then to the onLivesNumLoaded hook; on failure
     * or a nonzero dm_error only a log line is written and the shown count is left as it was.
     */
    private TextHttpResponseHandler recordNumListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo("UserHomeHeadBaseView", "recordNumListener:responseString:" + s + "throwable:" + throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String s) {
            InKeLog.logInfo("UserHomeHeadBaseView", "recordNumListener:onSuccess:responseString:" + s);

            UserLiveRecordNumber result = GsonHelper.fromJson(s, UserLiveRecordNumber.class);
            if (result != null && result.dm_error == 0) {
                setLivesNum(result.number);
                onLivesNumLoaded(result.number);
            } else {
                InKeLog.logInfo("UserHomeHeadBaseView", "请求用户录播数量消息失败");
            }
        }
    };

    /**
     * Loads the portrait into portraitView at 200 by 200. An empty URL shows a bundled resource
     * instead and clears the view tag.
     */
    public void setPortrait(String portrait, boolean isMyself) {

        InKeLog.logInfo("UserHomeHeadBaseView", "setPortrait:url:" + portrait);

        if (TextUtils.isEmpty(portrait)) {
            portraitView.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837675"));
            portraitView.setTag(null);
        } else {
            String tag = (String) portraitView.getTag();
            if (tag == null) {
                tag = "";
            }
            if (tag.startsWith("file://")) {
                return;
            }
            // ImageUrlBuilder turns the stored portrait into a URL for a 200 by 200 image before
            // it is handed to ImageLoader.
            String url = ImageUrlBuilder.buildImageUrl(portrait, 200, 200);
           
            ImageLoader.loadImage(portraitView, url, ImageRequest.ImageType.DEFAULT  );
        }
    }


    /**
     * 设置用户信息
     */
    public void setData(UserModel model) {
        InKeLog.logInfo("UserHomeHeadBaseView", "setData:user:" + model);
        this.user = model;

        // A null model stops here after user is set to null, so views keep the previous user's
        // data while later replies see no user.
        if (user == null) {
            return;
        }
        giftContributorList.setUID(this.user.id);
        setPortrait(model.portrait, false);
        setNickname(model.nick, model.id);
        setUserId(model.id);
        genderView.setVisibility(View.VISIBLE);

        // The rank reply can overwrite the level icon drawn just below from model.level.
        UserInfoController.getUserRank(userRankListener, model.id);

        AppUtils.setGenderIcon(genderView, model.gender);
        AppUtils.setUserLevelImage(levelView, model.level, model.gender);

        // 认证
        setVerifyInfo(model.rank_veri, model.veri_info);

        // 描述
        setDescription(model.description);

        // 请求用户账号收支消息服务器
        UserInfoController.getUserStatisticInOut(accountInOutListener, user.id);
        InKeLog.logInfo("TAG", "请求用户权限");

        // 请求用户录播数量
        requestLiveRecordNum(model.id);
    }

    private void setUserId(int uid) {
        // The uid is appended to a fixed prefix, e.g. uid 42 gives 示例号：42.
        userIdView.setText("示例号：" + uid);
    }

    protected void setNickname(String nick, int uid) {
        String defalutNick = AppUtils.withDefaultNickName(nick, uid);
        usernameView.setText(defalutNick);
    }

    /**
     * Empty in this class; subclasses override it to react to the count from recordNumListener.
     */
    protected void onLivesNumLoaded(int num) {

    }

    protected void setFollowingNum(int num) {
        InKeLog.logInfo("UserHomeHeadBaseView", "setFollownum:num:" + num);
        followingsText.setText(String.valueOf(num));
    }

    protected void setFansNum(int num) {
        InKeLog.logInfo("UserHomeHeadBaseView", "setFansnum:num:" + num);
        fansText.setText(String.valueOf(num));
    }

    /**
     * In this class it only logs; a subclass that overrides it decides where the count is shown.
     */
    protected void setLivesNum(int num) {
        InKeLog.logInfo("UserHomeHeadBaseView", "setLivesNum:num:" + num);
    }

    /**
     * Called after setAccountOut on a successful in/out reply; the base version only logs the
     * gold.
     */
    protected void onAccountInOutLoaded(int gold) {

        InKeLog.logInfo("UserHomeHeadBaseView", "onAccountInOutLoaded:gold:" + gold);
    }

    /**
     * Always makes the row visible, then fills the string resource with the number, e.g. 15 is
     * passed as "15".
     */
    protected void setAccountOut(int num) {
        accountInoutContainer.setVisibility(View.VISIBLE);
        String str = String.valueOf(num);
        accountInoutView.setText(StringUtils.formatString(R.string.userhome_account_inout, str));
    }

    protected void onRelationsLoaded(int numFollowings, int numFollowers) {
    }

    /**
     * Protected so subclasses can reuse it. It fills the following and fan texts before calling
     * onRelationsLoaded; a failure or nonzero dm_error leaves both texts unchanged.
     */
    protected TextHttpResponseHandler relationsListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo("UserHomeHeadBaseView", "userNumRelationsListener:responseString:" + s + "throwable:" + throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String s) {
            InKeLog.logInfo("UserHomeHeadBaseView", "userNumRelationsListener:onSuccess:responseString:" + s);
            UserNumrelationsModel result = GsonHelper.fromJson(s, UserNumrelationsModel.class);
            if (result != null && result.dm_error == 0) {
                setFollowingNum(result.num_followings);
                setFansNum(result.num_followers);
                onRelationsLoaded(result.num_followings, result.num_followers);
            }
        }
    };

    /**
     * Asks for the logged-in user's uid, not user.id, so the counts are those of the account in
     * use. When no one is logged in, no request is made and the texts keep their previous values.
     */
    public void loadRelations() {
        if (UserManager.getInstance().isLogin()) {
            UserInfoController.getNumRelations(relationsListener, UserManager.getInstance().getUid());
        }
    }

    /**
     * Any message on this key re-requests the live-record count for the user shown now; with no
     * user set, nothing is sent.
     */
    private MessageListener liveRecordDeleteListener = new MessageListener() {
        @Override
        public void onMessage(int key, int errorCode, int arg1, Object dataObj) {
            InKeLog.logInfo("UserHomeHeadBaseView", "liveRecordDeleteListener:errorCode:" + errorCode + "arg2:" + arg1 + ":dataobj:" + dataObj);
            InKeLog.logInfo("UserHomeHeadBaseView", "liveRecordDeleteListener:mUser:" + user);
            if (user != null) {
                requestLiveRecordNum(user.id);
            }
        }
    };

    /**
     * The same listener instance is passed to add and remove, so unregisterListener removes
     * exactly what this call added.
     */
    public void registerListener() {
        MessageCenter.instance().addListener(2087, liveRecordDeleteListener);
    }

    public void unregisterListener() {
        MessageCenter.instance().removeListener(2087, liveRecordDeleteListener);
    }
}

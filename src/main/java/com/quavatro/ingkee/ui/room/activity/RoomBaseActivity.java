/*
 * Base activity for live-room screens: it sets up Weibo login and sharing, passes QQ and Weibo
 * share results on to MessageCenter, keeps the device awake while the room is in front, and sizes
 * a video SurfaceView to fill the screen. onCreate prepares the share APIs, the wake lock and the
 * screen size, then calls the subclass's initViews. Share results arrive through onActivityResult,
 * onNewIntent and onResponse and are posted to MessageCenter, with a second argument of 1 for
 * complete, 2 for cancel and 4 for failure. onResume and onPause pair the wake lock's acquire and
 * release, and onDestroy clears the gift, red-packet and bitmap singletons.
 */
package com.quavatro.ingkee.ui.room.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.room.fractory.AnimationGiftFactory;
import com.quavatro.ingkee.v1.core.logic.tencent.TencentShare;
import com.quavatro.ingkee.v1.core.manager.RedPacketsManager;
import com.quavatro.ingkee.v1.core.manager.RoomGiftsManager;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class RoomBaseActivity extends IngKeeBaseActivity implements IWeiboHandler.Response {
    /**
     * Set once by the static initializer when the class loads, so it is ready before any onResume
     * runs.
     */
    private static JoinPoint.StaticPart onResumeJoinPointPart;
    /**
     * Created in onCreate; onNewIntent uses it, so that must not run before onCreate.
     */
    private IWeiboShareAPI weiboShareApi = null;
    private AuthInfo authInfo;
    /**
     * Set from the display metrics in onCreate before initViews runs, so subclasses can read it in
     * initViews.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Created in onCreate but not held there; onResume acquires it and onPause releases it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Public so that code outside this class can start a Weibo authorization; its result comes
     * back through onActivityResult.
     */
    public SsoHandler ssoHandler;
    /**
     * Chooses the message code from TencentShare's shareType: 50002 for type 0 and 50003 for type
     * 1. Any other type posts nothing.
     */
    public IUiListener qqShareListener = new IUiListener() {
        // -1 means no share has completed yet, so the first onComplete is never throttled.
        private long lastShareTime = -1L;

        @Override
        public void onComplete(Object response) {
            InKeLog.logDebug("RoomBaseActivity", "qqShareListener:onComplete:response:" + response.toString());
            long shareTime = System.currentTimeMillis();
            // Throttles repeated completions. If one arrives at 1000 ms and another at 1200 ms,
            // the gap is 200 < 300, so the second is logged and dropped. onError and onCancel are
            // not throttled.
            if (-1L != this.lastShareTime && shareTime - this.lastShareTime < 300L) {
                InKeLog.logDebug("RoomBaseActivity", "qqShareListener:onComplete:太频繁了");
                return;
            }
            this.lastShareTime = System.currentTimeMillis();
            switch (TencentShare.getInstance().shareType) {
                case 0:
                    MessageCenter.getInstance().sendMessage(50002, 1, 0, "分享成功");
                    return;
                case 1:
                    MessageCenter.getInstance().sendMessage(50003, 1, 0, "分享成功");
                    return;
            }
        }

        @Override
        public void onError(UiError e) {
            InKeLog.logDebug("RoomBaseActivity", "qqShareListener:onError:" + e.errorMessage);
            switch (TencentShare.getInstance().shareType) {
                case 0:
                    MessageCenter.getInstance().sendMessage(50002, 4, 0, e.errorMessage);
                    return;
                case 1:
                    MessageCenter.getInstance().sendMessage(50003, 4, 0, e.errorMessage);
                    return;
            }
        }

        @Override
        public void onCancel() {
            InKeLog.logDebug("RoomBaseActivity", "qqShareListener:onCancel");
            switch (TencentShare.getInstance().shareType) {
                case 0:
                    MessageCenter.getInstance().sendMessage(50002, 2, 0, "用户取消分享");
                    return;
                case 1:
                    MessageCenter.getInstance().sendMessage(50003, 2, 0, "用户取消分享");
                    return;
            }
        }
    };


    /**
     * Called as the last step of onCreate, after the share APIs, wake lock and screen size are set
     * up.
     */
    public abstract void initViews();

    // Scales the video so that it covers the whole screen and centers it.
    public void adjustSurfaceView(int standardWidth, int standardHeight, int screenWidth, int screenHeight, SurfaceView surfaceView) {

        InKeLog.logDebug("RoomBaseActivity", "changeSurfaceViewParams:standardWidth:" + standardWidth + "standardHeight:" + standardHeight);
        InKeLog.logDebug("RoomBaseActivity", "screenWidth:" + screenWidth);
        InKeLog.logDebug("RoomBaseActivity", "screenHeight:" + screenHeight);


        // Example with a 368x640 video on a 720x1280 screen: the width step scales by 720/368 to
        // 720x1252, then the height step scales by 1280/1252 to 736x1280. The margins are -8 and
        // 0, so 8 px are cut from each side.
        int videoWidth = standardWidth;
        int videoHeight = standardHeight;
        // Width is checked first, so the height step works on the already widened size. If the
        // video is larger than the screen both ways, neither branch runs: 1080x1920 on 720x1280
        // keeps its size and gets margins -180 and -320.
        if (screenWidth > videoWidth) {
            float scale = (float) screenWidth / (float) videoWidth;
            videoWidth = screenWidth;
            videoHeight = (int) ((scale * (float) videoHeight));
            InKeLog.logDebug("RoomBaseActivity", "扩宽宽度后:videoWidth:" + videoWidth);
            InKeLog.logDebug("RoomBaseActivity", "扩宽宽度后:videoHeight:" + videoHeight);
        }

        if (screenHeight > videoHeight) {
            float scale = (float) screenHeight / (float) videoHeight;
            videoHeight = screenHeight;
            videoWidth = (int) ((scale * (float) videoWidth));
            InKeLog.logDebug("RoomBaseActivity", "扩宽高度后:videoWidth:" + videoWidth);
            InKeLog.logDebug("RoomBaseActivity", "扩宽高度后:videoHeight:" + videoHeight);
        }

        // Negative margins move the oversized view up and left by half the overflow, so the part
        // cut off is equal on both sides.
        int leftMargin = -((videoWidth - screenWidth) / 2);
        int topMargin = -((videoHeight - screenHeight) / 2);

        InKeLog.logDebug("RoomBaseActivity", "leftMargin:" + leftMargin);
        InKeLog.logDebug("RoomBaseActivity", "topMargin:" + topMargin);

        // The cast needs the SurfaceView's parent to be a FrameLayout; any other layout params
        // type throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Called from onDestroy before super.onDestroy, so the gift queue, red packets and gift
     * animations are released while the activity still exists.
     */
    protected void releaseManagers() {
        RoomGiftsManager.getInstance().stop();
        RedPacketsManager.getInstance().clearPackets();
        AnimationGiftFactory.getInstance().release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routes this request code to the Weibo SSO handler; any exception from that callback is
        // printed and does not reach the activity.
        if (requestCode == 32973) {
            try {
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (requestCode == 10103) {
            InKeLog.logDebug("RoomBaseActivity", "onActivityResult:Constants.REQUEST_QQ_SHARE");
            // Only a RESULT_OK result reaches the listener for this request. The request below
            // forwards every result code.
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, this.qqShareListener);
            }
        }

        // Every result code is forwarded here, so qqShareListener's onCancel or onError can fire
        // for this request.
        if (requestCode == 10104) {
            InKeLog.logDebug("RoomBaseActivity", "onActivityResult:Constants.REQUEST_QQ_ZONE_SHARE");
            Tencent.onActivityResultData(requestCode, resultCode, data, this.qqShareListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is printed and swallowed, so pressing back
        // never crashes the room.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gift animation factory gets this activity before initViews, so views built there can
        // use it.
        AnimationGiftFactory.getInstance().init(this);
        // Value 1 is Android's portrait orientation.
        setRequestedOrientation(1);

        this.authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/ticker/invoke.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");
        this.ssoHandler = new SsoHandler(this, this.authInfo);


        this.weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        this.weiboShareApi.registerApp();

        // The Weibo response in the launch intent is handled only when the activity is being
        // recreated; later responses come through onNewIntent.
        if (savedInstanceState != null) {
            this.weiboShareApi.handleWeiboResponse(getIntent(), this);
        }


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running; it is not acquired until onResume.
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        // FLAG_KEEP_SCREEN_ON keeps the display on for the whole activity, separately from
        // the wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The full display size is read before initViews, because adjustSurfaceView callers need
        // screenWidth and screenHeight.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        initViews();
    }


    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);

        // Weibo passes its share result back in a new intent; this hands it to onResponse.
        this.weiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the case where onCreate failed before the wake lock was created.
        if (this.wakeLock != null) {
            this.wakeLock.release();
        }
    }


    @Override
    protected void onDestroy() {
        // Managers are released before super.onDestroy, and the like bitmaps are cleared after it.
        releaseManagers();
        super.onDestroy();
        RoomResourceManager.getInstance().clearLikeBitmaps();
    }


    static {
        // Builds the static onResume descriptor once per class load; onResume reads it on every
        // call.
        initStaticJoinPoints();
    }


    @Override
    public void onResponse(BaseResponse baseResp) {
        InKeLog.logDebug("RoomBaseActivity", "onResponse:baseResp:" + baseResp);
        // errCode 0 shows a success toast and posts 1, 1 posts 2 with no toast, and 2 shows a
        // failure toast and posts 4 with a null text. Any other code posts nothing.
        switch (baseResp.errCode) {
            case 0:
                ToastHelper.show(StringUtils.getString(R.string.share_send_weibo_success));
                MessageCenter.getInstance().sendMessage(50001, 1, 0, "分享成功");
                return;
            case 1:
                MessageCenter.getInstance().sendMessage(50001, 2, 0, "分享取消");
                return;
            case 2:
                ToastHelper.show(StringUtils.getString(R.string.share_failure));
                MessageCenter.getInstance().sendMessage(50001, 4, 0, null);
                return;
        }
    }


    @Override
    protected void onResume() {
        // The join point is built before super.onResume so that it can be passed to CommonAspect
        // afterwards.
        JoinPoint joinPoint = Factory.makeJP(onResumeJoinPointPart, this, this);
        try {
            super.onResume();
            if (this.wakeLock != null) {
                this.wakeLock.acquire();
            }
        } finally {
            CommonAspect.aspectOf().onResumeActivity(joinPoint);
        }
    }
    private static void initStaticJoinPoints() {
        // Describes the execution of onResume with its signature, for the join point that
        // CommonAspect receives.
        Factory factory = new Factory("RoomBaseActivity.java", RoomBaseActivity.class);
        onResumeJoinPointPart = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onResume", "com.quavatro.ingkee.ui.room.activity.RoomBaseActivity", "", "", "", "void"), 132);
    }
}

/*
 * Receives share results from the Weibo client. onCreate creates the share API with the app key,
 * registers it and handles any response in the launching intent. onNewIntent handles responses
 * delivered to an existing instance. onResponse shows a toast and tracks an event based on the
 * result code, then always finishes.
 */
package com.quavatro.ingkee.v1.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.track.EventTracker;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 向新浪微博请求结果的回调
 *
 */
public class SinaWeiboShareActivity extends IngKeeBaseActivity implements IWeiboHandler.Response {

    /**
     * Null until onCreate, and onNewIntent relies on it having been set there.
     */
    private IWeiboShareAPI shareApi = null; // 微博分享 API接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InKeLog.logInfo("SinaWeiboShareActivity", "onCreate:savedInstanceState:" + savedInstanceState);
        shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        shareApi.registerApp();// 将应用注册到微博
        try {
            // An exception while reading the launching intent is printed, so the activity is still
            // created.
            shareApi.handleWeiboResponse(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // Reports the new intent to the analytics agent before the base handling.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);

        InKeLog.logInfo("SinaWeiboShareActivity", "onNewIntent:intent:" + intent);
        shareApi.handleWeiboResponse(intent, this);// 当 Activity 被重新启动时接收从微博客户端回调的消息。
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        InKeLog.logInfo("SinaWeiboShareActivity", "onResponse:baseResp:" + baseResp);
        // Code 0 shows a success toast and tracks value 1. Code 1 tracks value 2 with no toast.
        // Code 2 shows a failure toast and tracks value 4 with a null label. Any other code tracks
        // nothing.
        switch (baseResp.errCode) {
            case 0:
                ToastHelper.show(StringUtils.getString(R.string.share_send_weibo_success));
                EventTracker.getInstance().trackEvent(50001, 1, 0, "分享成功");
                break;
            case 1:
                EventTracker.getInstance().trackEvent(50001, 2, 0, "分享取消");
                break;
            case 2:
                ToastHelper.show(StringUtils.getString(R.string.share_failure));
                EventTracker.getInstance().trackEvent(50001, 4, 0, null);
                break;
        }
        // Reached for every code, so this screen never stays open after a response.
        finish();
    }
}

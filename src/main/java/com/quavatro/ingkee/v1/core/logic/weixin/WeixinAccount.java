/*
 * Runs the WeChat OAuth login in three steps: login() sends an auth request through IWXAPI,
 * requestAccessToken() exchanges the returned code on a background task, and onSuccess() handles
 * the replies. The first reply stores the tokens and starts the user-info task; the second merges
 * those tokens into the user info and finishes in onLoginSuccess, which saves the unionid and
 * dispatches an event. The token fields are written in the first callback and read in the second,
 * so both must go through the same instance. Instances are cached per Activity through
 * getInstance.
 */
package com.quavatro.ingkee.v1.core.logic.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.EventDispatcher;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DeviceInfo;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.core.logic.weixin.bean.AccessTokenBean;
import com.quavatro.ingkee.v1.core.logic.weixin.bean.WxUserInfo;
import com.quavatro.ingkee.v1.core.logic.weixin.listener.AccountCallback;
import com.quavatro.ingkee.v1.core.logic.weixin.task.AccessTokenTask;
import com.quavatro.ingkee.v1.core.logic.weixin.task.UserInfoTask;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinAccount implements AccountCallback {

    private IWXAPI wxApi;
    private Activity activity;
    /**
     * Shared across calls, and replaced whenever getInstance receives a different Activity, which
     * drops any tokens held by the old one.
     */
    private static WeixinAccount instance = null;

    /**
     * These also serve as error codes for onError, where userInfoType maps to the unionid-failure
     * toast.
     */
    final private int accessTokenType = 0;// 请求类型
    final private int userInfoType = 1;

    private WxUserInfo userInfo = null;
    /**
     * accessToken, refreshToken, expiresIn and openId are set from the access-token reply and
     * copied into the user info later.
     */
    private String accessToken = null;
    private String refreshToken = null;
    private long expiresIn = 0;
    private String openId = "";

    public static WeixinAccount getInstance(Activity activity) {
        synchronized (WeixinAccount.class) {
            // Compared by reference, so passing another Activity, even of the same class, creates
            // a new instance.
            if (instance == null || instance.activity != activity) {
                instance = new WeixinAccount(activity);
            }
            return instance;
        }
    }

    public boolean isWxInstalled() {
        return this.wxApi.isWXAppInstalled();
    }

    /**
     * Being public, this constructor bypasses the cached instance, and task callbacks then reach
     * only the object that started them.
     */
    public WeixinAccount(Activity activity) {
        this.activity = activity;
        this.wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID", false);
    }

    /**
     * Stores the unionid under wxLoginOpenid, then overwrites access_token and openid with the
     * fields kept from the token step; the openid argument is only logged.
     */
    private void onLoginSuccess(WxUserInfo wxUserInfo, String openid) {
        InKeLog.logInfo("WXAccount", "wxLogin:wxUserInfo:" + wxUserInfo + ":openid:" + openid);
        PrefsCache.getInstance().putString("wxLoginOpenid", wxUserInfo.unionid);
        PrefsCache.getInstance().commitEdits();
        wxUserInfo.access_token = accessToken;
        wxUserInfo.openid = openId;
        EventDispatcher.getInstance().dispatch(3020, 0, 0, wxUserInfo);
    }

    @Override
    public void onError(int errorcode) {
        // Codes other than 0 and 1 show nothing.
        switch (errorcode) {
            case 0:
                InKeLog.showToast(StringUtils.getString(R.string.login_request_wx_accesstoken_failure));
                break;
            case 1:
                InKeLog.showToast(StringUtils.getString(R.string.login_request_wx_unionid_failure));
                break;
        }

    }

    /**
     * extras must not be null and should hold the auth code under _wxapi_sendauth_resp_token; the
     * reply arrives later in onSuccess with accessTokenType.
     */
    public void requestAccessToken(final Bundle extras) {
        InKeLog.logInfo("WXAccount", "getAccessToken::extras::" + extras);
        final StringBuilder url = new StringBuilder();
        url.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
        url.append("appid=" + "YOUR_WECHAT_APP_ID");
        url.append("&secret=" + "YOUR_WECHAT_APP_SECRET");
        url.append("&code=" + extras.getString("_wxapi_sendauth_resp_token"));
        url.append("&grant_type=authorization_code");

        AccessTokenTask accessTokenTask = new AccessTokenTask(accessTokenType);
        accessTokenTask.setCallback(this);

        try {
            // From Honeycomb on, the task runs on the shared AccessTokenTask.threadPool, while
            // earlier versions use plain execute().
            if (DeviceInfo.isHoneycombOrLater())
                accessTokenTask.executeOnExecutor(AccessTokenTask.threadPool, url.toString());
            else
                accessTokenTask.execute(url.toString());
        } catch (Exception ex) {
            // A failure to start the task is only printed, so no callback follows from here and
            // the user sees nothing.
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Object obj, int requestType) {
        if (requestType == accessTokenType) {

            InKeLog.logInfo("WXAccount", "onResult:result.obj:" + obj);
            AccessTokenBean bean = (AccessTokenBean) obj;

            InKeLog.logInfo("WXAccount", "bean.errcode" + bean.errcode);
            InKeLog.logInfo("WXAccount", "bean.errmsg" + bean.errmsg);
            InKeLog.logInfo("WXAccount", "bean.access_token" + (TextUtils.isEmpty(bean.access_token) ? "" : "***"));
            InKeLog.logInfo("WXAccount", "bean.expires_in" + bean.expires_in);
            InKeLog.logInfo("WXAccount", "bean.refresh_token" + (TextUtils.isEmpty(bean.refresh_token) ? "" : "***"));
            InKeLog.logInfo("WXAccount", "bean.openid" + bean.openid);
            InKeLog.logInfo("WXAccount", "bean.scope" + bean.scope);

            // These fields are assigned before errcode is checked, so an error reply still
            // replaces earlier tokens.
            openId = bean.openid;
            accessToken = bean.access_token;
            refreshToken = bean.refresh_token;
            expiresIn = bean.expires_in;

            // An empty errcode counts as success, and the user-info request reuses the token and
            // openid from the same reply.
            if (TextUtils.isEmpty(bean.errcode)) {
                // 获取用户信息
                StringBuilder url = new StringBuilder();
                url.append("https://api.weixin.qq.com/sns/userinfo");
                url.append("?access_token=" + bean.access_token);
                url.append("&openid=" + bean.openid);
                UserInfoTask userInfoTask = new UserInfoTask(userInfoType);
                userInfoTask.setCallback(this);
                if (DeviceInfo.isHoneycombOrLater())
                    userInfoTask.executeOnExecutor(AccessTokenTask.threadPool, url.toString());
                else
                    userInfoTask.execute(url.toString());
                // The success log and the saved token run right after the user-info task starts,
                // whatever that task later returns.
                LogReporter.getInstance().sendLoginThirdAuthLog("weixin", 0, null);
                PrefsCache.getInstance().putString("wxLoginToken", bean.access_token);
                // expires_in is saved as a string, so 7200 becomes "7200".
                PrefsCache.getInstance().putString("wxLoginExpires", bean.expires_in + "");
                PrefsCache.getInstance().commitEdits();
            } else {
                InKeLog.showToast(StringUtils.getString(R.string.login_wxauth_failure));
                LogReporter.getInstance().sendLoginThirdAuthLog("weixin", -1,
                        StringUtils.getString(R.string.login_request_wx_unionid_failure));
            }
        } else if (requestType == userInfoType) {
            InKeLog.logInfo("WXAccount", "onResult:result.obj:" + obj);
            userInfo = (WxUserInfo) obj;
            // A missing reply or an empty unionid ends the login with onError(1) and the
            // unionid-failure toast.
            if (userInfo == null || TextUtils.isEmpty(userInfo.unionid)) {
                onError(userInfoType);
                return;
            }
            // Tokens from the first step replace whatever the user-info object held before login
            // completes.
            userInfo.access_token = accessToken;
            userInfo.expires_in = expiresIn;
            userInfo.refresh_token = refreshToken;
            InKeLog.logInfo("WXAccount", "bean.errcode" + userInfo.errcode);
            InKeLog.logInfo("WXAccount", "wxUserInfo.errmsg" + userInfo.errmsg);
            InKeLog.logInfo("WXAccount", "wxUserInfo.openid" + userInfo.openid);
            InKeLog.logInfo("WXAccount", "wxUserInfo.sex" + userInfo.sex);
            InKeLog.logInfo("WXAccount", "wxUserInfo.province" + userInfo.province);
            InKeLog.logInfo("WXAccount", "wxUserInfo.city" + userInfo.city);
            InKeLog.logInfo("WXAccount", "wxUserInfo.country" + userInfo.country);
            InKeLog.logInfo("WXAccount", "wxUserInfo.privilege" + userInfo.privilege);
            InKeLog.logInfo("WXAccount", "wxUserInfo.unionid" + userInfo.unionid);
            onLoginSuccess(userInfo, openId);
        }
    }

    /**
     * Only starts the flow: it registers the app id and sends a SendAuth request for the
     * snsapi_userinfo scope, and if sendReq returns false a toast is shown.
     */
    public void login() {
        final boolean result = this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        InKeLog.logInfo("WXAccount", "wxregister:" + result);

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        boolean ssq = this.wxApi.sendReq(req);
        InKeLog.logInfo("WXAccount", "wxresssq:" + ssq);
        if (!ssq) {
            InKeLog.showToast(StringUtils.getString(R.string.login_goto_checkwx));
        }
    }
}

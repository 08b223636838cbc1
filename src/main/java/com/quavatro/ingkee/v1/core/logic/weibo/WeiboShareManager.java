/*
 * Wraps the Sina Weibo SDK behind one shared instance to start SSO authorization, share a
 * text-plus-image post and fetch a user profile. Sharing and profile lookup both read the saved
 * access token through WeiboTokenStorage, and a successful share writes the token from its result
 * bundle back through it. The share callback reports its outcome by posting message 50001 to
 * MessageManager, with second argument 1 on success, 4 on an exception and 2 on cancel.
 */
package com.quavatro.ingkee.v1.core.logic.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageManager;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.ResourceUtil;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeiboShareManager {
    private static WeiboShareManager instance = null;
    public SsoHandler ssoHandler = null;
    private LoadingDialog loadingDialog;

    private WeiboShareManager() {
    }

    /**
     * The class lock makes the null check and the assignment atomic, so concurrent first calls
     * still get one shared object.
     */
    public static WeiboShareManager getInstance() {
        synchronized (WeiboShareManager.class) {
            if (instance == null) {
                instance = new WeiboShareManager();
            }

            return instance;
        }
    }

    /**
     * Each call builds a new SsoHandler bound to the given activity and stores it in the public
     * field, replacing any earlier one, so the handler outlives this call; the listener gets the
     * authorization result.
     */
    public void authorize(Activity activity, WeiboAuthListener listener) {
        ssoHandler = new SsoHandler(activity, new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.app.example/ticker/invoke.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog"));
        ssoHandler.authorize(listener);
    }

    /**
     * Sorts a raw API response by its leading JSON text into a status list, a single created
     * status, or anything else, which counts as a failure; the dialog is dismissed first on both
     * callbacks.
     */
    private RequestListener shareListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            AppUtils.dismissDialog(loadingDialog);

            InKeLog.logInfo("SinaWeiboAccount", "shareListener:" + response);
            if (!TextUtils.isEmpty(response)) {
                // The prefix test is a plain string match, so the same JSON with a different first
                // key or leading whitespace falls to the failure branch.
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    // A list with total_number of 0 produces no toast and no MessageManager
                    // message.
                    if (statuses != null && statuses.total_number > 0) {
                        ToastHelper.show(ResourceUtil.getString(R.string.share_get_weibomsgs_success));
                        InKeLog.logInfo("SinaWeiboAccount", "获取微博信息流成功, 条数: " + statuses.statusList.size());
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    // 调用 Status#parse 解析字符串成微博对象
                    Status status = Status.parse(response);
                    ToastHelper.show(ResourceUtil.getString(R.string.share_send_weibo_success));
                    InKeLog.logInfo("SinaWeiboAccount", "发送一送微博成功, id = " + status.id);
                    MessageManager.getInstance().sendMessage(50001, 1, 0, "分享成功");
                } else {
                    // Any other non-empty body is reported as a failure with a toast and code 4.
                    MessageManager.getInstance().sendMessage(50001, 4, 0, "分享失败");
                    ToastHelper.show(ResourceUtil.getString(R.string.share_failure));
                    InKeLog.logInfo("SinaWeiboAccount", "response:" + response);
                }
            } else {
                // An empty or null response posts the failure code but shows no toast.
                MessageManager.getInstance().sendMessage(50001, 4, 0, "分享失败-无返回信息");
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            AppUtils.dismissDialog(loadingDialog);
            InKeLog.logInfo("SinaWeiboAccount", e.getMessage());
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            ToastHelper.show(ResourceUtil.getString(R.string.share_failure));
            InKeLog.logInfo("SinaWeiboAccount", "info.toString():" + info.toString());
            // The failure message here carries null as its text, unlike the strings used in the
            // onComplete branches.
            MessageManager.getInstance().sendMessage(50001, 4, 0, null);
        }
    };

    /**
     * A fresh SimpleDateFormat per call avoids sharing the formatter across threads; it uses the
     * device's default time zone, so 0 becomes 1970-01-01 00:00:00 only on a UTC device.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long time_millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time_millis));
    }

    /**
     * The parameter named context is the post text, not an Android Context; the text and bitmap go
     * into one WeiboMultiMessage, and results come back through the anonymous WeiboAuthListener
     * below.
     */
    public void shareImage(final Activity activity, String context, Bitmap bitmap) {

        InKeLog.logInfo("SinaWeiboAccount", "sendImageWeibo:content:" + context + "bitmap:" + bitmap);

        // -------------新浪微博分享相关开始------------
        InKeLog.logInfo("SinaWeiboAccount", "新浪微博分享图片1");

        // A new share API object is created and registered with the app key on every call rather
        // than being kept.
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 2. 初始化文字
        TextObject textObject = new TextObject();
        textObject.text = context;
        weiboMessage.textObject = textObject;

        // 3. 初始化图片
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(new BitmapDrawable(activity.getResources(), bitmap).getBitmap());
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds is the transaction id, so two shares started in the
        // same millisecond would get the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.app.example/ticker/invoke.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");

        // loadToken returns null only for a null context, so with a live activity this is the
        // saved token or an empty string if none was saved; the null check keeps token non-null
        // either way.
        Oauth2AccessToken accessToken = WeiboTokenStorage.loadToken(activity);
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
                InKeLog.logInfo("SinaWeiboAccount", "onWeiboException:e.getMessage:" + arg0.getMessage());
                AppUtils.dismissDialog(loadingDialog);
                ErrorInfo info = ErrorInfo.parse(arg0.getMessage());
                ToastHelper.show(ResourceUtil.getString(R.string.share_failure));
                InKeLog.logInfo("SinaWeiboAccount", "info.toString():" + info.toString());
                MessageManager.getInstance().sendMessage(50001, 4, 0, null);
            }

            @Override
            public void onComplete(Bundle bundle) {
                // the bundle carries the access token, so it is not logged
                InKeLog.logInfo("SinaWeiboAccount", "onComplete");
                AppUtils.dismissDialog(loadingDialog);
                ToastHelper.show(ResourceUtil.getString(R.string.share_send_weibo_success));
                // After reporting success, the bundle's token is parsed and saved, so later shares
                // and showUser calls reuse it.
                MessageManager.getInstance().sendMessage(50001, 1, 0, "分享成功");

                // 从 Bundle 中解析 Token
                Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                // 保存 Token 到 SharedPreferences
                WeiboTokenStorage.saveToken(activity, mAccessToken);
            }

            @Override
            public void onCancel() {
                InKeLog.logInfo("SinaWeiboAccount", "onCancel");
                // Cancelling only logs and posts code 2; no toast is shown.
                MessageManager.getInstance().sendMessage(50001, 2, 0, "分享取消");
            }
        });
        InKeLog.logInfo("SinaWeiboAccount", "开始分享图片");
        // -------新浪微博分享相关结束------
    }


    /**
     * The result goes to the caller's listener, not to shareListener or MessageManager.
     */
    public void showUser(Context context, long userId, RequestListener listener) {
        UsersAPI mUsersAPI = new UsersAPI(context, "YOUR_WEIBO_APP_KEY", WeiboTokenStorage.loadToken(context));
        mUsersAPI.show(userId, listener);
    }
}

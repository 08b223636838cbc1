/*
 * Shares a ShareInfo's title and image to Weibo through the activity's SsoHandler. It stops early
 * on a null info or activity, a missing SsoHandler, or no Weibo app installed (the last with a
 * toast). With a valid stored token it loads the image and calls WeiboShareManager.shareImage.
 * Otherwise it first runs SSO authorization, saves the new token on success and then shares the
 * same way.
 */
package com.quavatro.ingkee.v1.core.logic.share;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil.BitmapCallback;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboShareManager;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboTokenStorage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShare implements ShareHandler {

    private static final String tag = WeiboShare.class.getSimpleName();

    /**
     * Overwritten from the activity on every share call and used only within that call.
     */
    private SsoHandler ssoHandler;

    @Override
    public void share(final InKeWebActivity webView, final ShareInfo info, ShareCallback callback) {
        if (info == null || webView == null) {
            return;
        }
        this.ssoHandler = webView.ssoHandler;
        if (this.ssoHandler == null) {
            return;
        }
        if (!this.ssoHandler.isWeiboAppInstalled()) {
            ToastHelper.show(StringUtils.getString(R.string.share_sina_not_install_tip));
            return;
        }
        // The token saved by an earlier authorization decides whether authorization can be
        // skipped.
        Oauth2AccessToken accessToken = WeiboTokenStorage.loadToken(webView);
        if (accessToken.isSessionValid()) {
            InKeLog.logInfo(tag, "新浪微博已经验证过了");
            // Only the title and the bitmap reach shareImage; summary and targetUrl are not sent.
            BitmapUtil.loadBitmapAsync(info.imageUrl, new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    WeiboShareManager.getInstance().shareImage(webView, info.title, bitmap);
                }
            });
        } else {
            InKeLog.logInfo(tag, "新浪微博还没有验证 开始验证");
            this.ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onCancel() {
                    ToastHelper.show(StringUtils.getString(R.string.share_auth_cancel));
                    // Cancel and the authorization exception both post to MessageCenter under
                    // 50001, differing in the second argument (2 here, 4 below).
                    MessageCenter.getInstance().sendMessage(50001,
                            2, 0, "没有验证-验证完后分享-取消分享");
                }

                @Override
                public void onComplete(Bundle values) {
                    Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                    // An invalid parsed token ends the flow with nothing saved, toasted or shared.
                    if (accessToken.isSessionValid()) {
                        // Saving before sharing lets the next share call take the valid-token
                        // branch without authorizing again.
                        WeiboTokenStorage.saveToken(webView, accessToken);
                        ToastHelper.show(StringUtils.getString(R.string.share_auth_success));
                        BitmapUtil.loadBitmapAsync(info.imageUrl, new BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                WeiboShareManager.getInstance().shareImage(webView, info.title, bitmap);
                            }
                        });
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    InKeLog.logInfo(tag, "Auth exception : " + e.getMessage());
                    MessageCenter.getInstance().sendMessage(50001,
                            4, 0, "发生异常:" + e);
                }
            });
        }
    }

}

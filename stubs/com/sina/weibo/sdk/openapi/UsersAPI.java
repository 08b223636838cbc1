package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

// Stand-in for the Weibo SDK (not served): the Weibo users API. The Weibo service is not reachable here,
// so a lookup answers with an error through the listener.
public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void show(long uid, RequestListener listener) {
        listener.onWeiboException(new WeiboException("{\"error\":\"Weibo service not reachable\",\"error_code\":\"-1\"}"));
    }
}

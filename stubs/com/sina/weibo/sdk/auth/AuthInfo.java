package com.sina.weibo.sdk.auth;

import android.content.Context;

// Stand-in for the Weibo SDK (not served): the app key, redirect address and scope of a Weibo sign-in.
// Nothing reads them back here, as no sign-in reaches the Weibo client.
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

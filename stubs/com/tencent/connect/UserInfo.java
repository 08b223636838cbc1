package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

// Stand-in for the QQ Connect SDK (not served): the QQ profile API. The QQ service is not reachable here,
// so a lookup answers with an error through the listener.
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ service not reachable", String.valueOf(token)));
    }
}

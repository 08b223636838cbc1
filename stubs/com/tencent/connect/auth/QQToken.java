package com.tencent.connect.auth;

// Stand-in for the QQ Connect SDK (not served): the app id and the signed-in user's token and openid.
public class QQToken {

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    // The token itself stays out of the text, which goes to the log.
    @Override
    public String toString() {
        return "QQToken{appId=" + appId + ", openId=" + openId + ", hasToken=" + (accessToken != null)
                + ", expiresIn=" + expiresIn + "}";
    }
}

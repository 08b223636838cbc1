/*
 * Persists a Weibo access token as uid, access_token and expires_in entries in one
 * SharedPreferences file and rebuilds it from them; loadToken reads exactly the keys saveToken
 * writes, so a saved token round-trips.
 */
package com.quavatro.ingkee.v1.core.logic.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenStorage {

    public static Oauth2AccessToken loadToken(Context context) {
        if (context == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        // Missing entries fall back to an empty string and 0, so with nothing saved the result is
        // a token object with empty fields rather than null.
        SharedPreferences sp = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        String uid = sp.getString("uid", "");
        String token = sp.getString("access_token", "");
        long expires = sp.getLong("expires_in", 0l);
        accessToken.setUid(uid);
        accessToken.setToken(token);
        accessToken.setExpiresTime(expires);
        return accessToken;
    }

    public static void saveToken(Context context, Oauth2AccessToken token) {
        // A null context or token writes nothing.
        if (context == null || token == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        Editor editor = sp.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putLong("expires_in", token.getExpiresTime());
        // commit writes synchronously, and its boolean result is not checked, so a failed write
        // goes unreported.
        editor.commit();
    }
}

/*
 * Builds the account requests: checking a session, fetching an account token signed with a digest
 * of the current user's credentials, and two login calls that send an RSA-encrypted secret. Both
 * login calls save the expiry to preferences before sending. loginWithWechat also drops calls that
 * arrive less than a second after the previous accepted one. Responses go to the caller's
 * TextHttpResponseHandler.
 */
package com.quavatro.ingkee.v1.core.logic.account;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.RsaUtil;
import com.quavatro.ingkee.config.AppConfig;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import java.security.PublicKey;

import org.apache.commons.codec.binary.Hex;

public class AccountCtrl
{
	// 上次登录时间
	private static long lastLoginTime = -1;

	/**
	 * Joins openid, expiry and AppConfig.locale with '#'; openid "u1", expiry "7200" and locale
	 * "en" give "u1#7200#en". The result is encrypted with the key from the rsa_public_key.pem
	 * asset and hex-encoded. Any exception along the way, such as the asset failing to open,
	 * yields "".
	 */
	private static String getSecret(String openid, String expire)
	{
		InKeLog.logInfo("AccountCtrl", "getSecret:openid:" + openid + ":expire_time:"
		        + expire);
		String str = openid + '#' + expire + "#" + AppConfig.locale;

		try
        {
			PublicKey key = RsaUtil.loadPublicKey(InKeApplication.getInstance()
			        .getResources().getAssets().open("rsa_public_key.pem"));
			return Hex.encodeHexString(RsaUtil.encrypt(str.getBytes(), key));
        }
        catch (Exception e)
        {
	         e.printStackTrace();
         }
		return "";
	}

	/**
	 * Stored under login_expire_time; only the long form is kept, while the requests carry the
	 * separate string expire_time.
	 */
	private static void storeExpireTime(long expireTime)
	{
		InKeLog.logInfo("AccountCtrl",
		        "storeExpireTime:currentTimeMillis:"
		                + System.currentTimeMillis());
		InKeLog.logInfo("AccountCtrl", "storeExpireTime:expireMillis:" + expireTime);
		PrefsCache.getInstance().putLong("login_expire_time", expireTime);
		PrefsCache.getInstance().commitEdits();
	}

	/**
	 * Posts a token request whose sec field is FileUtil2.digest of
	 * "uid#session#userAgent#seconds". Its time field holds that same seconds value, so both come
	 * from one clock reading.
	 */
	public static void userAccountToken(final TextHttpResponseHandler handler)
	{
		String requestUrl = AppUtils.appendSessionKey(ConfigUrl.USER_ACCOUNT_TOKEN.getUrl());
		RequestParams params = new RequestParams(requestUrl);
		InKeLog.logInfo("AccountCtrl", "userAccountToken:url:" + requestUrl);
		params.setMethod(1);
		// Whole seconds by integer division: 12,345,678 ms becomes 12,345.
		long timeSecond = System.currentTimeMillis() / 1000;
		String secretStr = UserManager.getInstance().getUid() + "#"
		        + UserManager.getInstance().getSession() + "#"
		        + UserManager.getInstance().getUserAgent() + "#" + timeSecond;
		params.addParam("sec", FileUtil2.digest(secretStr.getBytes()));
		params.addParam("time", timeSecond);

		InKeLog.logInfo("AccountCtrl", "userAccountToken:json:"
		        + params.transParamsToJson());
		HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
	}

	/**
	 * The session is added only to params, and the GET receives only params.getUrl(), so it
	 * reaches the server through the URL that RequestParams builds.
	 */
	public static void checkSession(TextHttpResponseHandler handler, String session)
	{
		String realUrl = AppUtils
		        .appendSessionKey(ConfigUrl.USER_CHECK_SESSION.getUrl());
		InKeLog.logInfo("AccountCtrl", "checkSession:url:" + realUrl);
		RequestParams params = new RequestParams(realUrl);
		params.setMethod(0);
		params.addParam("session", session);
		HttpClientUtil.getWithDns(params.getUrl(), handler);
	}

	// 三方登录
	public static void loginWithThirdPlatform(String usertype, String openid,
	        String access_token, long expireTime, String expire_time,
	        final TextHttpResponseHandler handler)
	{
		// The expiry is saved before the request is sent, so it is stored even if the login later
		// fails.
		storeExpireTime(expireTime);

		String url = AppUtils.appendSessionKey(ConfigUrl.USER_ACCOUNT_SECRET.getUrl());
		InKeLog.logInfo("AccountCtrl", "loginWithThirdPlatformJ:url:" + url);
		RequestParams params = new RequestParams(url);
		params.setMethod(1);
		params.addParam("platform", usertype);
		params.addParam("openid", openid);
		params.addParam("access_token", access_token);
		params.addParam("expire_time", expire_time);
		// The secret uses the string expire_time, not the long expireTime saved above.
		params.addParam("secret", getSecret(openid, expire_time));
		HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
	}

	// 微信登录
	public static void loginWithWechat(String usertype, String weixin_openid,
	        String c_weixin_openid, String access_token, long expireTime,
	        String expire_time, final TextHttpResponseHandler handler)
	{
		// A call within 1000 ms of the last accepted one returns with no request and no handler
		// callback. With the last at 10,000 ms, a call at 10,600 is dropped and one at 11,000 goes
		// through. lastLoginTime starts at -1, so the first call passes.
		if (-1 != lastLoginTime
		        && (System.currentTimeMillis() - lastLoginTime < 1000))
		{
			InKeLog.logInfo("AccountCtrl", "loginWithWechat:太快了");
			return;
		}

		// The time is recorded when the call is accepted, not when the server replies;
		// loginWithThirdPlatform neither reads nor sets it.
		lastLoginTime = System.currentTimeMillis();

		storeExpireTime(expireTime);

		String url = AppUtils.appendSessionKey(ConfigUrl.USER_ACCOUNT_SECRET.getUrl());
		RequestParams params = new RequestParams(url);
		InKeLog.logInfo("AccountCtrl", "loginWithWechat:url:" + url);
		params.setMethod(1);
		params.addParam("platform", usertype);
		// weixin_openid is sent as openid and c_weixin_openid as weixin_openid; the secret below
		// is built from c_weixin_openid.
		params.addParam("openid", weixin_openid);
		params.addParam("weixin_openid", c_weixin_openid);
		params.addParam("access_token", access_token);
		params.addParam("expire_time", expire_time);
		params.addParam("secret", getSecret(c_weixin_openid, expire_time));
		HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
	}
}

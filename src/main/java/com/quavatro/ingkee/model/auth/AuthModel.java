/*
 * Gives two entry points for real-name verification: opening the verification web page, and
 * fetching the user's verification status over HTTP. getAuthInfo adds the session key to the info
 * URL and issues a GET. It then parses the JSON body into an AuthInfoModel and hands it to the
 * caller's callback with a normalized code, or hands over null with -1 when the request fails or
 * the body does not parse.
 */
package com.quavatro.ingkee.model.auth;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.AuthInfoModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.model.ResponseCodes;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;

import org.apache.http.Header;

public class AuthModel {

	private static final String TAG = AuthModel.class.getSimpleName();
	/**
	 * 打开实名认证页面
	 */
	public static void openAuthPage(Context context) {
		RequestParams requestParams = new RequestParams(ConfigUrl.USER_NAME_AUTH.getUrl());
		// The web page is opened with from_source set to 1 in its request parameters.
		requestParams.addParam("from_source", 1);
		InKeWebActivity.openLink(context, new WebKitParam("", requestParams));
	}

	/**
	 * 获取认证信息接口
	 *
	 */
	public static void getAuthInfo(final ResultCallback<AuthInfoModel> callback) {
		String realurl = ConfigUrl.USER_AUTH_INFO.getUrl();
		// The session key is added before logging, so the logged URL is the one actually
		// requested.
		realurl = AppUtils.appendSessionKey(realurl);
		InKeLog.logInfo(TAG, "getAuthInfo:url:" + realurl);

		HttpClientUtil.getWithDns(realurl, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				InKeLog.logInfo(TAG, responseString + "");
				// With no callback the response is only logged and never parsed.
				if (callback == null) {
					return;
				}
				AuthInfoModel resultModel = GsonHelper.fromJson(responseString, AuthInfoModel.class);
				if (resultModel != null) {
					// A server-side error inside a parsed body still reaches the callback together
					// with the model, with dm_error passed through ResponseCodes.normalize.
					callback.onResult(resultModel, ResponseCodes.normalize(resultModel.dm_error));
				} else {
					callback.onResult(null, -1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				InKeLog.logInfo(TAG, responseString + "");

				if (callback != null) {
					callback.onResult(null, -1);
				}
			}
		});
	}
}

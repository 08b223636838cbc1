/*
 * Sends the phone login HTTP requests. sendSmsCode asks for a verification code. loginOrRegister
 * and bindPhone send the code back to two different endpoints. Each method adds the session key to
 * its ConfigUrl endpoint and builds RequestParams with method 1. It then POSTs the parameters as
 * JSON through HttpClientUtil.postWithDns, and the caller's TextHttpResponseHandler receives the
 * response. No state is kept between calls, so the caller must carry values such as request_id
 * from one call to the next.
 */
package com.quavatro.ingkee.v1.chat.ui.personal;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

/**
 * 手机 登录/注册接口
 *
 */
public class PhoneLoginCtrl {
	
	// 获取手机验证码接口
	public static void sendSmsCode(TextHttpResponseHandler handler,
			String phone, String areaCode, String secret, String source) {
		// The logged URL includes the added session key.
		String url = AppUtils.appendSessionKey(ConfigUrl.USER_PHONE_CODE
				.getUrl());
		InKeLog.logInfo("PhoneLoginCtrl", "phoneSmsCode:url:" + url);
		// 参数
		RequestParams params = new RequestParams(url);
		// Method 1 is set the same way in all three requests. The request is sent as a POST either
		// way.
		params.setMethod(1);
		params.addParam("phone", phone);
		params.addParam("region", areaCode);
		params.addParam("secret", secret);
		params.addParam("source", source);
		// 发送请求
		HttpClientUtil.postWithDns(params.getUrl(),
				params.transParamsToJson(), handler);
	}

	// 验证登录/注册接口
	public static void loginOrRegister(TextHttpResponseHandler handler,
			String request_id, String phone, String code, String secret) {
		// loginOrRegister and bindPhone send the same four fields and differ only in the endpoint.
		String url = AppUtils.appendSessionKey(ConfigUrl.USER_PHONE_LOGIN
				.getUrl());
		InKeLog.logInfo("PhoneLoginCtrl", "phoneLoginRegister:url:" + url);
		// 参数
		RequestParams params = new RequestParams(url);
		params.setMethod(1);
		params.addParam("request_id", request_id);
		params.addParam("phone", phone);
		params.addParam("code", code);
		params.addParam("secret", secret);
		// 发送请求
		HttpClientUtil.postWithDns(params.getUrl(),
				params.transParamsToJson(), handler);
	}
	
	// 绑定手机登录
	public static void bindPhone(TextHttpResponseHandler handler,
			String request_id, String phone, String code, String secret) {
		// This call uses the USER_PHONE_BIND endpoint, unlike the login call that shares its
		// fields.
		String url = AppUtils.appendSessionKey(ConfigUrl.USER_PHONE_BIND
				.getUrl());
		InKeLog.logInfo("PhoneLoginCtrl", "userPhoneBind:url:" + url);
		// 参数
		RequestParams params = new RequestParams(url);
		params.setMethod(1);
		params.addParam("request_id", request_id);
		params.addParam("phone", phone);
		params.addParam("code", code);
		params.addParam("secret", secret);
		// 发送请求
		HttpClientUtil.postWithDns(params.getUrl(),
				params.transParamsToJson(), handler);
	}

}

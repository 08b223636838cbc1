/*
 * Registers a push client id with the server by building a GET request to the push upload URL,
 * with the session key appended, carrying type 1 and the given cid. The passed handler receives
 * the response.
 */
package com.quavatro.ingkee.v1.core.logic.push;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

public class PushRegistrar {

	/**
	 * 个推
	 * 
	 * @param responseHandler
	 * @param cid
	 */
	public static void registerIgexin(TextHttpResponseHandler responseHandler,
			String cid) {
		RequestParams requestParams = new RequestParams(
				AppUtils.appendSessionKey(ConfigUrl.PUSH_UPLOAD.getUrl()));
		requestParams.setMethod(0);
		requestParams.addParam("type", 1);
		requestParams.addParam("cid", cid);
		InKeLog.logInfo("PushCtrl", "registerIgexin:url:"
				+ requestParams.getUrl());
		// Only the URL string from requestParams is passed on, and it is sent through the
		// DNS-aware GET helper.
		HttpClientUtil.getWithDns(requestParams.getUrl(), responseHandler);
	}
}

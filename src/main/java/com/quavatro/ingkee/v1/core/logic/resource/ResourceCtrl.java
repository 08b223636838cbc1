/*
 * Fetches gift, rank and verified resource data from the server. Each static method appends the
 * session key to a configured URL and wraps it in RequestParams with a version parameter (rank and
 * verified also add scale). It then sends the resulting URL through HttpClientUtil.getWithDns, and
 * results go only to the caller's TextHttpResponseHandler. Nothing is stored between calls, so the
 * three methods can be called in any order.
 */
package com.quavatro.ingkee.v1.core.logic.resource;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

public class ResourceCtrl {

	private static final String TAG = "ResourceCtrl";

	public static void getGiftResource(TextHttpResponseHandler handler, int version) {
		String url = AppUtils
				.appendSessionKey(ConfigUrl.GIFT_RESOURCE.getUrl());
		InKeLog.logInfo(TAG, "getGiftResource:url:" + url);
		// The session-keyed URL is the base for RequestParams, and version is attached to it. The
		// URL that is logged and requested is params.getUrl(), not the bare url.
		RequestParams params = new RequestParams(url);
		params.setMethod(0);
		params.addParam("version", version);
		InKeLog.logInfo(TAG, "getGiftResource:realurl:" + params.getUrl());
		HttpClientUtil.getWithDns(params.getUrl(), handler);
	}

	/**
	 * Same flow as getGiftResource, with scale added after version.
	 */
	public static void getRankResource(TextHttpResponseHandler handler, int version, int scale) {
		String url = AppUtils
				.appendSessionKey(ConfigUrl.RANK_RESOURCE.getUrl());
		InKeLog.logInfo(TAG, "getRankResource:url:" + url);
		RequestParams params = new RequestParams(url);
		params.setMethod(0);
		params.addParam("version", version);
		params.addParam("scale", scale);
		InKeLog.logInfo(TAG, "getRankResource:url:" + params.getUrl());
		HttpClientUtil.getWithDns(params.getUrl(), handler);
	}
	
	public static void getVerifiedResource(TextHttpResponseHandler handler, int version, int scale) {
		String url = AppUtils
				.appendSessionKey(ConfigUrl.VERIFIED_RESOURCE.getUrl());
		InKeLog.logInfo(TAG, "getVerifiedResource:url:" + url);
		RequestParams params = new RequestParams(url);
		params.setMethod(0);
		params.addParam("version", version);
		params.addParam("scale", scale);
		InKeLog.logInfo(TAG, "getVerifiedResource:url:" + params.getUrl());
		HttpClientUtil.getWithDns(params.getUrl(), handler);
	}
}

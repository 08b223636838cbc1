/*
 * Posts a batch-follow request for the given ids, as JSON, to a session-keyed URL, and leaves the
 * response to the caller's handler.
 */
package com.quavatro.ingkee.v1.core.logic.callback;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

public class UserRelationCtrl {
	
	private static final String TAG = "UserRelationCtrl";
	
/**
 * 批量关注用户	
 */
	public static void batchFollow(TextHttpResponseHandler handler,String ids){

		String url = AppUtils.appendSessionKey(ConfigUrl.USER_RELATION_BATCH_FOLLOW.getUrl());
		
		InKeLog.logInfo(TAG, "batchFollow:url:"+url);
		
		RequestParams params = new RequestParams(url);
		params.setMethod(1);
	
		// ids is passed through as one string without checks, so the caller sets its format.
		params.addParam("ids", ids);
		
		InKeLog.logInfo(TAG, "batchFollow:json:"+params.transParamsToJson());
		HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
		
	}
	
}

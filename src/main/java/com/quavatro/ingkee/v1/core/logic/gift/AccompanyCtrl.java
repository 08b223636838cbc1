/*
 * Sends a keyword search to the accompany search endpoint as a GET with the session key appended,
 * paging results by start and count, and hands the reply to the given handler.
 */
package com.quavatro.ingkee.v1.core.logic.gift;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

public class AccompanyCtrl {

    /**
     * Keyword, start and count reach the server only through params.getUrl(), since the GET call
     * is given no body.
     */
    public static void accompanySearch(final TextHttpResponseHandler handler, String keyword, int start, int count) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.ACCOMPAYN_SEARCH.getUrl());

        InKeLog.logInfo("AccompanyCtrl", "accompanySearch:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);
        params.addParam("keyword", keyword);
        params.addParam("start", start);
        params.addParam("count", count);

        InKeLog.logInfo("AccompanyCtrl", "accompanySearch:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    public AccompanyCtrl() {
        super();
    }

}

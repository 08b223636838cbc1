/*
 * Builds the advertisement request URL from the configured endpoint plus the session key and sends
 * it through the DNS-aware HTTP helper, handing the reply straight to the caller's handler.
 */
package com.quavatro.ingkee.v1.core.logic.advertise;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

public class AdvertiseLoader {

    /**
     * 获取广告信息
     */
    public static void fetchAd(TextHttpResponseHandler handler) {
        String url = ConfigUrl.ADVERTISE_GET.getUrl();
        url = AppUtils.appendSessionKey(url);
        InKeLog.logInfo("SplashCtrl", "getAd:url:" + url);
        RequestParams reqParams = new RequestParams(url);
        reqParams.setMethod(0);
        reqParams.addParam("md5", "");
        InKeLog.logInfo("SplashCtrl", "getFollowings:url:" + reqParams.getUrl());
        // No parsing happens here; the caller's TextHttpResponseHandler receives the raw text
        // response.
        HttpClientUtil.getWithDns(reqParams.getUrl(), handler);
    }

}

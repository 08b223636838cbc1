package com.quavatro.ingkee.common.http;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.core.manager.SessionManager;

/**
 * 发送http get请求.
 */
public class HttpGetter {
    private final static String TAG = HttpGetter.class.getSimpleName();
    /**
     * One sender is shared by all GET requests.
     */
    private static CachedHttpClient sender = new CachedHttpClient();
    private static CachedHttpClient getSender() {
        return sender;
    }

    /**
     * GET 方式请求
     */
    public static void get(RequestParams requestParams, HttpResponseHandlerImpl callback) {
        // Must run before buildUrl, which appends the parameters only for GET.
        requestParams.setMethod(RequestParams.GET);
        getInternal(requestParams, requestParams.buildUrl(), callback);

    }

    private static void getInternal(RequestParams requestParams, String url, HttpResponseHandlerImpl callback) {
        SessionManager.getInstance().prepareRequest();
        // Values of 1000 or below leave the shared sender's current timeout as it was.
        if (requestParams.getConnectTimeout() > 1000) {
            getSender().setConnectTimeout(requestParams.getConnectTimeout());
        }
        InKeLog.logError(TAG, "get url=" + url + " requestParams=" + requestParams.transParamsToJson());
        getSender().sendRequest(requestParams, InKeApplication.getInstance().getApplicationContext(), url, SessionManager.getInstance().getHeaders(url), null, callback);
    }
}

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
     * One sender is shared by all GET requests that keep the default connect timeout.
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
        // Values of 1000 or below use the shared sender and its timeout; larger values use a sender of their own.
        CachedHttpClient client = getSender();
        if (requestParams.getConnectTimeout() > 1000) {
            client = new CachedHttpClient();
            client.setConnectTimeout(requestParams.getConnectTimeout());
        }
        InKeLog.logError(TAG, "get url=" + url + " requestParams=" + requestParams.transParamsToJson());
        client.sendRequest(requestParams, InKeApplication.getInstance().getApplicationContext(), url, SessionManager.getInstance().getHeaders(url), null, callback);
    }
}

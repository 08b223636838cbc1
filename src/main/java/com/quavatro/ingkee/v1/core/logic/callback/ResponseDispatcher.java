package com.quavatro.ingkee.v1.core.logic.callback;

/**
 * 服务器响应回调接口
 */
public interface ResponseDispatcher {

    /**
     * Also receives the request URL, so one dispatcher can tell responses apart.
     */
    public void onResultForUrl(String url, ResponseCallbackManager.HttpCallback result);

    public void onResult(ResponseCallbackManager.HttpCallback Result);
}

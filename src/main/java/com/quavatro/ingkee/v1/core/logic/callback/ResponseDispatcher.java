package com.quavatro.ingkee.v1.core.logic.callback;

/**
 * 服务器响应回调接口
 */
public interface ResponseDispatcher {

    /**
     * Also receives the switch action ("on" turns it on), which the request sends.
     */
    public void onResultForUrl(String action, NotifyController.Callback result);

    public void onResult(NotifyController.Callback Result);
}

/*
 * Download list listener: by download id it reports state changes, progress, errors with an HTTP
 * code, and completion.
 */
package com.quavatro.ingkee.common.callback;

/**
 * 下载列表的回掉函数
 *
 */
public interface StatusCallback {
    void onStateChanged(int downloadId);

    /**
     * 下载进度回调
     */
    void onProgress(int id, int progress);


    /**
     * 下载出错回调
     */
    void onError(int downloadId, int errorType, String errDesc, int httpCode);

    void onFinish(int downloadId);
}

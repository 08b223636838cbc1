/*
 * Sends the user-notification requests: each static helper builds a session-keyed URL from a
 * ConfigUrl entry, wraps it in RequestParams, and hands it to HttpClientUtil with the caller's
 * handler, so parsing is left to the caller. The helpers that take an id or an action post the
 * params as JSON, while the others issue a GET on params.getUrl(). The two ResponseDispatcher
 * methods instead own their handler, parse the reply with GsonHelper and reduce it to one int for
 * a Callback. The switch method also records the outcome in PrefsCache under CHAT_SWITCH_STAT.
 */
package com.quavatro.ingkee.v1.core.logic.callback;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.notify.NotifyStatModel;
import com.quavatro.ingkee.v1.ui.view.setting.UserNotifyViewImpl;

import org.apache.http.Header;

/**
 * 通知逻辑控制器类
 * 
 */
public class NotifyController implements ResponseDispatcher {
    
    public static final String TAG = NotifyController.class.getSimpleName();
    /**
     * Receives one int from the dispatcher methods below: the server value on success, otherwise a
     * fixed fallback.
     */
    public static interface Callback {
        void onResult(int msg_count);
    }

    /**
     * 查阅通知统计
     */
    public static void fetchStat(TextHttpResponseHandler handler) {
        // appendSessionKey ties the request to the current session, and every request in this
        // class starts this way.
        String url = AppUtils.appendSessionKey(ConfigUrl.USER_NOTIFY_STAT.getUrl());
        InKeLog.logInfo(TAG, "notifyStat:url:" + url);
        RequestParams params = new RequestParams(url);
        params.setMethod(1);
        InKeLog.logInfo(TAG, "notifyStat:realurl:" + params.getUrl());

        // Returns at once, and the response reaches only the caller's handler.
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * 最近的通知
     */
    public static void fetchRecent(TextHttpResponseHandler handler, int start, int count) {
        String url = AppUtils.appendSessionKey(ConfigUrl.USER_NOTIFY_RECENT.getUrl());
        InKeLog.logInfo(UserNotifyViewImpl.TAG, "notifyRecent:url:" + url);
        RequestParams params = new RequestParams(url);
        params.setMethod(0);
        // start and count are added before getUrl() is read, and that URL is the only thing passed
        // to the GET.
        params.addParam("start", start);
        params.addParam("count", count);
        InKeLog.logInfo(TAG, "notifyRecent:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }
    
    /**
     * 屏蔽通知
     */
    public static void block(TextHttpResponseHandler handler, String id) {
        String url = AppUtils.appendSessionKey(ConfigUrl.USER_NOTIFY_BLOCK.getUrl());
        InKeLog.logInfo(TAG, "notifyBlock:url:" + url);
        RequestParams params = new RequestParams(url);
        params.setMethod(1);
        params.addParam("id", id);
        InKeLog.logInfo(TAG, "notifyBlock:json:" + params.transParamsToJson());
        // The body is the JSON form of the params, here just the id; it is built twice, once for
        // the log and once for the request.
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }
    
    /**
     * 取消屏蔽
     */
    public static void unblock(TextHttpResponseHandler handler, String id) {
        String url = AppUtils.appendSessionKey(ConfigUrl.USER_NOTIFY_UNBLOCK.getUrl());
        InKeLog.logInfo(TAG, "notifyUnBlock:url:" + url);
        RequestParams params = new RequestParams(url);
        params.setMethod(1);
        params.addParam("id", id);
        InKeLog.logInfo(TAG, "notifyUnBlock:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }
    
    /**
     * 开关通知
     */
    public static void setSwitch(TextHttpResponseHandler handler, String action) {
        String url = AppUtils.appendSessionKey(ConfigUrl.USER_NOTIFY_SWITCH.getUrl());
        InKeLog.logInfo(TAG, "notifySwitch:url:" + url);
        RequestParams params = new RequestParams(url);
        params.setMethod(1);
        params.addParam("action", action);
        InKeLog.logInfo(TAG, "notifySwitch:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }



    /**
     * Falls back to 1 whenever the stat is unknown: a reply with dm_error 0 and stat 3 gives
     * onResult(3), while a non-zero dm_error, an unparsable body or a network failure all give
     * onResult(1).
     */
    @Override
    public void onResult(final Callback callback) {
        String url = AppUtils.appendSessionKey(ConfigUrl.RECIVE_STAT.getUrl());

        RequestParams params = new RequestParams(url);
        params.setMethod(0);

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {

                // A null model is handled below like a server error.
                NotifyStatModel dm = GsonHelper.fromJson(content, NotifyStatModel.class);

                if (dm != null && dm.dm_error == 0) {
                    callback.onResult(dm.stat);
                } else {
                    callback.onResult(1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errormsg, Throwable exception) {
                callback.onResult(1);
            }
        };
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * On success the reported and stored value follows the action: "on" gives 1 and any other
     * action gives 0. On failure PrefsCache is left untouched and the opposite is reported, so a
     * failed "off" reports 1 and a failed "on" reports 0.
     */
    @Override
    public void onResultForUrl(final String action, final Callback callback) {
        String url = AppUtils.appendSessionKey(ConfigUrl.RECIVE_SWITCH.getUrl());

        RequestParams params = new RequestParams(url);
        params.setMethod(1);
        params.addParam("action", action);

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {

                BaseModel dm = GsonHelper.fromJson(content, BaseModel.class);

                if (dm != null && dm.dm_error == 0) {
                    if ("on".equals(action)) {
                        // The stored flag changes only here and in the branch below, after the
                        // server accepts the switch.
                        PrefsCache.getInstance().putInt("CHAT_SWITCH_STAT", 1);
                        PrefsCache.getInstance().commitEdits();
                        callback.onResult(1);
                    } else {
                        PrefsCache.getInstance().putInt("CHAT_SWITCH_STAT", 0);
                        PrefsCache.getInstance().commitEdits();
                        callback.onResult(0);
                    }
                } else {
                    callback.onResult("on".equals(action) ? 0 : 1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errormsg, Throwable exception) {
                callback.onResult("on".equals(action) ? 0 : 1);
            }
        };
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

}

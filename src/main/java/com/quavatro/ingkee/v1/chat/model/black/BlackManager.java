/*
 * Wraps the black list endpoints as a process-wide singleton: fetching a page, querying states,
 * and adding or removing entries. Each method appends the session key to its configured URL, logs
 * it, builds RequestParams, and hands the caller's TextHttpResponseHandler straight to
 * HttpClientUtil, so parsing and error handling belong to the caller. Two public static maps hold
 * shared state: blackStates maps string keys to RootBlackStateModel, and blackFlags maps integer
 * keys to booleans. Callers fill and read them.
 */
package com.quavatro.ingkee.v1.chat.model.black;

import android.annotation.SuppressLint;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

import java.util.HashMap;

import org.json.JSONArray;

/**
* 黑名单
* 
* 
*/
public class BlackManager {

    // 黑名单状态缓存
    public static HashMap<String, RootBlackStateModel> blackStates =
            new HashMap<String, RootBlackStateModel>();

    /**
     * The annotation silences the lint hint that suggests SparseArray for this Integer-keyed
     * HashMap.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, Boolean> blackFlags = new HashMap<Integer, Boolean>();
    private static final String TAG = BlackManager.class.getSimpleName();

    @SuppressLint("UseSparseArrays")
    private static BlackManager instance = null;

    private BlackManager() {

    }

    /**
     * The null check and creation both run under the class lock, so concurrent first calls create
     * only one instance; every call takes the lock.
     */
    public static BlackManager getInstance() {

        synchronized (BlackManager.class) {
            if (instance == null) {
                instance = new BlackManager();
            }
        }
        return instance;
    }

    /**
     * begin and count become the start and count query parameters, so the list is fetched in
     * pages; the response goes to resp unparsed.
     */
    public void requestBlackList(int begin, int count, TextHttpResponseHandler resp) {

        String url = AppUtils.appendSessionKey(ConfigUrl.USER_BLACKLIST.getUrl());
        InKeLog.logInfo(TAG, "" + url);


        RequestParams params = new RequestParams(url);
        params.setMethod(0);
        params.addParam("start", begin);
        params.addParam("count", count);

        HttpClientUtil.getWithDns(params.getUrl(), resp);
        return;
    }

    /**
     * uid is sent unchanged as the ids query parameter.
     */
    public void requestBlackStats(String uid, TextHttpResponseHandler resp) {

        String url = AppUtils.appendSessionKey(ConfigUrl.USER_BLACKSTAT.getUrl());
        InKeLog.logInfo(TAG, "" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(0);
        params.addParam("ids", uid);

        HttpClientUtil.getWithDns(params.getUrl(), resp);
        return;
    }

    //为用户加入黑名单
    public void addBlack(JSONArray data, TextHttpResponseHandler resp) {
        // The whole JSONArray goes under one parameter and is sent as a JSON POST body; the caller
        // decides the array's contents.
        String url = AppUtils.appendSessionKey(ConfigUrl.USER_BLACK.getUrl());
        InKeLog.logInfo(TAG, "" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);
        params.addParam("", data);

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), resp);
        return;
    }

    //为用户解黑
    public void removeBlack(JSONArray data, TextHttpResponseHandler resp) {
        // Same request shape as addBlack, sent to the delete endpoint.
        String url = AppUtils.appendSessionKey(ConfigUrl.USER_DELBLACK.getUrl());
        InKeLog.logInfo(TAG, "" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);
        params.addParam("", data);

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), resp);
        return;
    }

}

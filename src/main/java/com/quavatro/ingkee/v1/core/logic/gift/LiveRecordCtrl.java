/*
 * Builds and sends the HTTP requests for live-replay records: counting a user's records, listing
 * records of followed users or of one user, joining a replay, deleting a record, and reading a
 * record's users and viewed count. Every method follows the same path: take the configured URL,
 * append the session key, wrap it in RequestParams, add its fields, log, and hand the request to
 * HttpClientUtil with the caller's handler. The class keeps no state, so the methods can be called
 * in any order, and results reach the caller only through the TextHttpResponseHandler callbacks.
 */
package com.quavatro.ingkee.v1.core.logic.gift;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

/**
 * @功能描述 :直播回放业务逻辑控制类
 */
public class LiveRecordCtrl {

    /**
     * 获取用户直播记录数
     * @param handler
     * @param uid
     */
    public static void getUserRecordNumber(TextHttpResponseHandler handler,int uid){

        String url = AppUtils.appendSessionKey(ConfigUrl.RECORD_NUMBER.getUrl());

        InKeLog.logInfo("LiveRecordCtrl", "getUserRecordNumber:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(0);

        // No body is sent on this GET, so uid can only reach the server through the URL that
        // params.getUrl() returns below.
        params.addParam("id", uid);

        InKeLog.logInfo("LiveRecordCtrl", "getUserRecordNumber:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);

    }

    /**
     * 查看我关注的人的直播记录
     * @param handler
     * @param start
     * @param count
     */
    public static void getRecordCircle(TextHttpResponseHandler handler,int start,int count){
        String url = AppUtils.appendSessionKey(ConfigUrl.RECORD_CIRCLE.getUrl());

        InKeLog.logInfo("LiveRecordCtrl", "getRecordCircle:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(0);

        params.addParam("start", start);
        params.addParam("count", count);
        // multiaddr is fixed at 1 on every call, while start and count are passed through
        // unchanged with no range check, so a negative start or a zero count goes to the server as
        // is.
        params.addParam("multiaddr", 1);

        InKeLog.logInfo("LiveRecordCtrl", "getRecordCircle:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);

    }
    /**
     * 根据用户id获取直播数据
     * @param handler
     * @param uid
     * @param type
     * @param start
     * @param count
     */
    public static void getRecordList(TextHttpResponseHandler handler,int uid,int type,int start,int count){
        String url = AppUtils.appendSessionKey(ConfigUrl.RECORD_LIST.getUrl());

        InKeLog.logInfo("LiveRecordCtrl", "getRecordList:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(0);
        // Unlike getRecordCircle, this list is scoped to one user and carries a caller-supplied
        // type, and it does not send multiaddr.
        params.addParam("id", uid);
        params.addParam("type", type);
        params.addParam("start", start);
        params.addParam("count", count);

        InKeLog.logInfo("LiveRecordCtrl", "getRecordList:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);

    }

    /**
     * 观看直播回放
     * @param handler
     * @param streamaddr
     */
    public static void joinRecord(TextHttpResponseHandler handler,String streamaddr){


        String url = AppUtils.appendSessionKey(ConfigUrl.RECORD_JOIN.getUrl());

        InKeLog.logInfo("LiveRecordCtrl", "joinRecord:url:" + url);

        RequestParams params = new RequestParams(url);
        // This request uses method 1 and posts its fields as the JSON from transParamsToJson
        // instead of leaving them on the URL; here id is the stream address string, not a numeric
        // user id.
        params.setMethod(1);
        params.addParam("id", streamaddr);

        InKeLog.logInfo("LiveRecordCtrl", "joinRecord:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }
    
    /**
	  * 删除直播记录
     * @param handler
     * @param id
     */
	public static void deleteRecord(TextHttpResponseHandler handler, String id) {
        String url = AppUtils.appendSessionKey(ConfigUrl.RECORD_DELETE.getUrl());

        InKeLog.logInfo("LiveRecordCtrl", "deleteRecord:url:" + url);

        RequestParams params =  new RequestParams(url);
        // As in joinRecord, the record id goes in the JSON body; transParamsToJson is called once
        // for the log and again for the request, and both calls see the same fields because
        // nothing is added between them.
        params.setMethod(1);
        params.addParam("id", id);

        InKeLog.logInfo("LiveRecordCtrl", "deleteRecord:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
	}
    /**
     * 获取直播中用户信息
     * @param handler
     * @param id 直播id
     */
    public static void getRecordUsers(TextHttpResponseHandler handler,String id){
        String url = AppUtils.appendSessionKey(ConfigUrl.RECORD_USERS.getUrl());

        InKeLog.logInfo("LiveRecordCtrl", "getRecordUsers:url:" + url);

        RequestParams params =  new RequestParams(url);
        params.setMethod(0);

        // Here id is a live id string, whereas getUserRecordNumber sends an int user id under the
        // same key.
        params.addParam("id", id);

        InKeLog.logInfo("LiveRecordCtrl", "getRecordUsers:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }


    /**
     * 获取直播观看数
     * @param handler
     * @param id 直播id
     */
    public static void getRecordViewedNumber(TextHttpResponseHandler handler,String id){
        String url = AppUtils.appendSessionKey(ConfigUrl.RECORD_VIEWED_NUMBER.getUrl());

        InKeLog.logInfo("LiveRecordCtrl", "getRecordViewedNumber:url:" + url);

        RequestParams params =  new RequestParams(url);
        params.setMethod(0);

        // Same GET shape as getRecordUsers; only the configured endpoint differs.
        params.addParam("id", id);

        InKeLog.logInfo("LiveRecordCtrl", "getRecordViewedNumber:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }
}

/*
 * Builds the live-streaming requests: home-page listings, live details and viewers, starting,
 * keeping alive and stopping a live, red packets, gifts and notices. Most methods append the
 * session key to a ConfigUrl endpoint and add parameters to a RequestParams. They then either GET
 * params.getUrl(), so the parameters travel in the URL, or POST that URL with the parameters as a
 * JSON body. Every method hands the reply to the caller's TextHttpResponseHandler and returns
 * nothing. Filter choices and location values are read from PrefsCache.
 */
package com.quavatro.ingkee.v1.core.logic.gift;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.LiveStatModel;

public class LiveCtrl {

    /**
     * Starts from the RequestParams that DataCache.getHomePageRequest returns instead of building
     * one here. multiaddr=1 is added after the log line, so the logged URL lacks it.
     */
    public static void getHomePage(final TextHttpResponseHandler handler) {
        RequestParams params = DataCache.getHomePageRequest();

        InKeLog.logInfo("LiveCtrl", "getHomePage:realurl:" + params.getUrl());
        params.addParam("multiaddr", 1);
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * The rank argument is sent under the id key, with multiaddr=1 as in the other live listings.
     */
    public static void getLiveNowPublish(final TextHttpResponseHandler handler, int rank) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_NOW_PUBLISH.getUrl());

        InKeLog.logInfo("LiveCtrl", "getLiveNowPublish:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);
        params.addParam("id", rank);
        params.addParam("multiaddr", 1);

        InKeLog.logInfo("LiveCtrl", "getLiveNowPublish:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * Pages through one red packet's history: index is sent as start and size as count.
     */
    public static void getRedPacketHistory(final TextHttpResponseHandler handler, int id, int index, int size) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.REDPACKET_HISTORY.getUrl());

        InKeLog.logInfo("LiveCtrl", "redPacketHistory:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);
        params.addParam("packet_id", id);
        params.addParam("start", index);
        params.addParam("count", size);

        InKeLog.logInfo("LiveCtrl", "redPacketHistory:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * No setMethod call is made here, so the RequestParams default applies; the request still goes
     * out through getWithDns.
     */
    public static void getLiveInfos(final TextHttpResponseHandler handler, String id) {
        RequestParams params = new RequestParams(
                AppUtils.appendSessionKey(ConfigUrl.LIVE_INFOS.getUrl()));
        params.addParam("id", id);
        params.addParam("multiaddr", 1);

        InKeLog.logInfo("LiveCtrl", "getLiveInfos:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    public static void getLiveUsers(final TextHttpResponseHandler handler, String id, int start, int count) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_USERS.getUrl());

        InKeLog.logInfo("LiveCtrl", "getLiveUsers:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);
        params.addParam("id", id);
        params.addParam("start", start);
        params.addParam("count", count);

        InKeLog.logInfo("LiveCtrl", "getLiveUsers:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * The uid argument is sent under id and the id argument under uid.
     */
    public static void reportLive(final TextHttpResponseHandler handler, String uid, String id) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_REPORT.getUrl());

        InKeLog.logInfo("LiveCtrl", "reportLive:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(1);
        params.addParam("id", uid);
        params.addParam("uid", id);

        InKeLog.logInfo("LiveCtrl", "reportLive:json:" + params.transParamsToJson());
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * Posts the new live: stream becomes id, title becomes name and shareId becomes stat, and
     * relate_id is sent as an empty string.
     */
    public static void startLive(final TextHttpResponseHandler handler,
                                 String stream,
                                 String title,
                                 String address,
                                 String shareId,
                                 String streamUrlList,
                                 boolean needLocation) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_START.getUrl());

        InKeLog.logInfo("LiveCtrl", "startLive:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(1);
        params.addParam("id", stream);
        params.addParam("name", title);
        params.addParam("stat", shareId);
        params.addParam("relate_id", "");
        // With needLocation false, city and location are sent as empty strings, so neither the
        // address nor the stored country leaves the device.
        if (needLocation) {
            params.addParam("city", address);
            params.addParam("location", PrefsCache.getInstance().getString("user_location_country", ""));
        }
        else {
            params.addParam("city", "");
            params.addParam("location", "");
        }
        // gps_position is sent whether or not needLocation is set, as "longitude,latitude" from
        // preferences. Longitude "116.4" and latitude "39.9" give "116.4,39.9", and with nothing
        // stored the defaults give "200,200".
        params.addParam("gps_position",
                     PrefsCache.getInstance().getString("user_location_longitude", "200") + ","
                             + PrefsCache.getInstance().getString("user_location_latitude", "200"));

        InKeLog.logInfo("LiveCtrl", "startLive:json:" + params.transParamsToJson());
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * interest and location are the stored CHOICE_SEX_ZIP and CHOICE_AREA_ZIP ints, 0 when unset.
     * They go out through postWithDns with the parameters as a JSON body.
     */
    public static void getLiveAggregation(final TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams(
                AppUtils.appendSessionKey(ConfigUrl.LIVE_AGGREGATION.getUrl()));
        params.setMethod(0);
        params.addParam("interest", PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0));
        params.addParam("location", PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", 0));

        InKeLog.logInfo("LiveCtrl", "getLiveAggregation:url=" + params.getUrl());
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }
    
    /**
     * Posts a single packet_id field to REDPACKET_OPEN; gainRedPacket sends the same shape to
     * REDPACKET_GAIN.
     */
    public static void openRedPacket(final TextHttpResponseHandler handler, int packetId) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.REDPACKET_OPEN.getUrl());

        InKeLog.logInfo("LiveCtrl", "redPacketOpen:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(1);
        params.addParam("packet_id", packetId);

        InKeLog.logInfo("LiveCtrl", "redPacketOpen:json:" + params.transParamsToJson());
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * Posts only the live id, and unlike startLive the JSON body is not logged.
     */
    public static void stopLive(final TextHttpResponseHandler handler, String id) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_STOP.getUrl());

        InKeLog.logInfo("LiveCtrl", "stopLive:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(1);
        params.addParam("id", id);

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * Asks the top endpoint for a fixed count of 5, with the RequestParams default method since
     * none is set.
     */
    public static void getHomePageTop(final TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams(
                AppUtils.appendSessionKey(ConfigUrl.LIVE_GET_TOP.getUrl()));
        params.addParam("count", 5);

        InKeLog.logInfo("LiveCtrl", "getHomePageTop:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    public static void gainRedPacket(final TextHttpResponseHandler handler, int packetId) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.REDPACKET_GAIN.getUrl());

        InKeLog.logInfo("LiveCtrl", "redPacketGain:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(1);
        params.addParam("packet_id", packetId);

        InKeLog.logInfo("LiveCtrl", "redPacketGain:json:" + params.transParamsToJson());
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }
    
    
    /**
     * Posts the live id to the keep-alive endpoint in the same shape as stopLive, with no body
     * logged.
     */
    public static void keepLive(final TextHttpResponseHandler handler, String id) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_KEEPALIVE.getUrl());

        InKeLog.logInfo("LiveCtrl", "keepLive:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(1);
        params.addParam("id", id);

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }
    /**
     * Combines the fixed count of 5 from getHomePageTop with the stored filter values used by
     * getLiveAggregation, sent as a GET. Its log line reuses the getHomePageTop label.
     */
    public static void getAggregationTop(final TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams(
                AppUtils.appendSessionKey(ConfigUrl.LIVE_AGGREGATIONTOP.getUrl()));
        params.addParam("count", 5);
        params.addParam("interest", PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0));
        params.addParam("location", PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", 0));

        InKeLog.logInfo("LiveCtrl", "getHomePageTop:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * The only request here that builds its URL from ConfigUrl without appendSessionKey.
     * LiveStatModel goes to RequestParams, but the HTTP call receives just the URL.
     */
    public static void getLiveStat(final TextHttpResponseHandler handler, String id) {
        RequestParams params = new RequestParams(ConfigUrl.LIVE_STAT.getUrl(),
                                                 LiveStatModel.class);
        params.setMethod(0);
        params.addParam("id", id);

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * Reads the home-page endpoint with type fixed at 1 and multiaddr=1.
     */
    public static void getHomePageFollow(final TextHttpResponseHandler handler) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_HOMEPAGE.getUrl());

        InKeLog.logInfo("LiveCtrl", "getHomePageFollow:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);
        params.addParam("type", 1);
        params.addParam("multiaddr", 1);

        InKeLog.logInfo("LiveCtrl", "getHomePageFollow:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * Single-live counterpart of getLiveInfos against LIVE_INFO. Both send the id with
     * multiaddr=1, but this one sets method 0 explicitly.
     */
    public static void getLiveInfo(final TextHttpResponseHandler handler, String id) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_INFO.getUrl());

        InKeLog.logInfo("LiveCtrl", "getLiveInfo:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);
        params.addParam("id", id);
        params.addParam("multiaddr", 1);

        InKeLog.logInfo("LiveCtrl", "getLiveInfo:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * Carries no parameters beyond the session key already in the URL.
     */
    public static void getLiveAnnouncement(final TextHttpResponseHandler handler) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_ANNOUNCEMENT.getUrl());

        InKeLog.logInfo("LiveCtrl", "LiveAnnouncementListModel:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }
    
    /**
     * Fetches statistics for one live by id on LIVE_STATISTIC; unlike getLiveStat, the session key
     * is appended.
     */
    public static void getLiveStatistic(final TextHttpResponseHandler handler, String id) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_STATISTIC.getUrl());

        InKeLog.logInfo("LiveCtrl", "liveStatistic:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);
        params.addParam("id", id);

        InKeLog.logInfo("LiveCtrl", "liveStatistic:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * Carries only multiaddr=1 besides the session key; the fetched URL is read from params after
     * both calls.
     */
    public static void preLive(final TextHttpResponseHandler handler) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_PRE.getUrl());

        InKeLog.logInfo("LiveCtrl", "preLive:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.addParam("multiaddr", 1);
        params.setMethod(0);

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * type is fixed at 2, and no setMethod call is made, so the RequestParams default applies.
     */
    public static void getGiftInfo(final TextHttpResponseHandler handler) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.GIFT_INFO.getUrl());

        InKeLog.logInfo("LiveCtrl", "getGiftInfo:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.addParam("type", 2);

        InKeLog.logInfo("LiveCtrl", "getGiftInfo:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * Sends a GET that carries only the session key, logging the URL before and after params are
     * built.
     */
    public static void getOperAuth(final TextHttpResponseHandler handler) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_OPER_AUTH.getUrl());

        InKeLog.logInfo("LiveCtrl", "getOperAuth:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);

        InKeLog.logInfo("LiveCtrl", "getOperAuth:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * Same shape as getOperAuth, aimed at LIVE_TICKER.
     */
    public static void getLiveTicker(final TextHttpResponseHandler handler) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_TICKER.getUrl());

        InKeLog.logInfo("LiveCtrl", "getLiveTicker:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);

        InKeLog.logInfo("LiveCtrl", "getLiveTicker:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * Same shape as getOperAuth, aimed at LIVE_TIPS.
     */
    public static void getShareTips(final TextHttpResponseHandler handler) {
        String requestUrl = AppUtils.appendSessionKey(ConfigUrl.LIVE_TIPS.getUrl());

        InKeLog.logInfo("LiveCtrl", "getShareTips:url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        params.setMethod(0);

        InKeLog.logInfo("LiveCtrl", "getShareTips:realurl:" + params.getUrl());
        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

}

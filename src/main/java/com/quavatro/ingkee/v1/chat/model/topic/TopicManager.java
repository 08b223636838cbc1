/*
 * Singleton that fetches topic lists, ticker data and per-topic live lists over HTTP, and keeps a
 * cache of lives keyed by id. loadLivesByTopic fills the cache for one topic, clears it when the
 * topic changes, and throttles refetches by expireSeconds. refreshGroupLives then sends the ids
 * already cached for one group and merges the returned lives back into the same map. loadTopics
 * stores choiceNum, lock and the topic list as shared state. Requests are asynchronous, and on
 * HTTP failure a non-null callback receives null and -1.
 */
package com.quavatro.ingkee.v1.chat.model.topic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.model.ResponseCodes;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 专门负责主题群直播数据存取的管理器
 */
public class TopicManager {
    private static final String TAG = TopicManager.class.getSimpleName();
    /**
     * Monitor for the double-checked creation in getInstance.
     */
    private static final Object LOCK = new Object();
    private static TopicManager instance;

    /**
     * 服务器返回的直播冷却时间（秒）
     */
    private int expireSeconds = 60;

    /**
     * Minimum seconds between refreshes of the same group in refreshGroupLives. It starts at 10,
     * and a positive expire_time from a refresh response replaces it.
     */
    private int minRefreshInterval = 10;

    /**
     * 最后一次获取最新数据的时间 单位：秒
     */
    private int lastFetchTime;

    /**
     * Topic of the last loadLivesByTopic call; a different topic clears the cache before loading.
     */
    private String lastTopic;

    /**
     * 最后一次刷新群的内容时间
     */
    private HashMap<Integer, Integer> lastRefreshTimes;

    /**
     * Lives cached by id for the current topic, where a repeated id overwrites the older entry. On
     * reload or clearCache it is replaced by a new map rather than emptied.
     */
    private HashMap<String, LiveModel> liveMap;

    /**
     * Last topic list stored by loadTopics; null until that call succeeds.
     */
    private ArrayList<TopicInfo> topics;

    /**
     * Value of choice_num from the latest loadTopics response; 0 until one arrives.
     */
    private int choiceNum;

    /**
     * Private, so callers obtain the manager through getInstance.
     */
    @SuppressLint("UseSparseArrays")
    private TopicManager() {
        liveMap = new HashMap<String, LiveModel>();
        lastRefreshTimes = new HashMap<Integer, Integer>();
    }

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both saw null from each building one.
     */
    public static TopicManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TopicManager();
                }
            }
        }

        return instance;
    }

    public int getChoiceNum() {
        return choiceNum;
    }

    /**
     * Public field set from the lock key of each successful loadTopics response.
     */
    public int lock;

    /**
     * 刷新特定某个群的直播内容
     *
     * @param group
     * @param callback
     */
    public void refreshGroupLives(final int group, final ResultCallback<ArrayList<LiveModel>> callback,
            final boolean force) {
        // Seconds since the epoch, the same unit stored in lastRefreshTimes.
        int now = (int) (System.currentTimeMillis() / 1000);

        // A group never refreshed counts as refreshed at time 0, so its first call passes the
        // interval test.
        int lastRefreshTime = lastRefreshTimes.containsKey(group) ? lastRefreshTimes.get(group) : 0;
        // At least 2 seconds must pass even when forced, and otherwise at least
        // minRefreshInterval. Example with an interval of 10 and a last refresh at 100: 101 is
        // refused, 105 passes only with force, 110 passes. A refused call returns without a
        // callback.
        if (now - lastRefreshTime > 1 && (now - lastRefreshTime >= minRefreshInterval || force)) {

            // 记录最后一次刷新时间
            lastRefreshTimes.put(group, now);

            // 返回群对应的刷新数据
            StringBuffer sBuffer = new StringBuffer();
            // Joins the ids of cached lives in this group with commas, for example ids 7 and 9
            // give "7,9". With no cached live in the group, the id parameter is empty.
            for (LiveModel live : liveMap.values()) {
                if (live.group == group) {
                    if (sBuffer.length() > 0) {
                        sBuffer.append(",");
                    }
                    sBuffer.append(live.id);
                }
            }

            String id = sBuffer.toString();

            // The refresh time was stored before this request, so a failed request still starts a
            // new interval.
            final RequestParams reqParams = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.LIVE_INFOS.getUrl()));
            reqParams.addParam("id", id);
            InKeLog.logInfo(TAG, "getPartRefreshList:" + reqParams.getUrl());
            HttpClientUtil.getWithDns(reqParams.getUrl(), new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Without a callback the response is ignored entirely, so nothing is merged
                    // into the cache.
                    if (callback == null) {
                        return;
                    }

                    LivesResponse response = GsonHelper.fromJson(responseString, LivesResponse.class);
                    // An unparsable body or a missing lives array ends here without a callback.
                    if (response == null || response.lives == null) {
                        return;
                    }

                    // A positive expire_time sets the per-group interval here, while the same key
                    // in loadLivesByTopic sets expireSeconds.
                    if (response.expireTime > 0) {
                        minRefreshInterval = response.expireTime;
                    }
                    // Merges the returned lives into the cache by id, so lives of other groups
                    // stay in it.
                    for (LiveModel live : response.lives) {
                        liveMap.put(live.id, live);
                    }
                    // Returns a copy of every cached live, not only this group's, with the server
                    // error code passed through ResponseCodes.normalize.
                    callback.onResult(new ArrayList<LiveModel>(liveMap.values()), ResponseCodes.normalize(response.dm_error));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (callback != null) {
                        callback.onResult(null, -1);
                    }
                }
            });
        }

    }

    /**
     * 获取主题群列表
     *
     * @param callback
     */
    public void loadTopics(final ResultCallback<ArrayList<TopicInfo>> callback) {
        HttpClientUtil.getWithDns(AppUtils.appendSessionKey(ConfigUrl.LIVE_TOPICINDEX.getUrl()),
                new TextHttpResponseHandler() {

                    @Override
                    @SuppressLint("UseSparseArrays")
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        InKeLog.logInfo(TAG, "getTopics:onSuccess:responseString=" + responseString);
                        TopicIndexResponse response = GsonHelper.fromJson(responseString, TopicIndexResponse.class);
                        // An unparsable body or a missing topic list skips both the stored state
                        // and the callback.
                        if (response == null || response.topics == null) {
                            return;
                        }
                        // choiceNum, lock and topics are stored on the manager before the caller
                        // is told.
                        choiceNum = response.choiceNum;
                        lock = response.lock;
                        topics = response.topics;
                        if (callback != null) {
                            callback.onResult(response.topics, ResponseCodes.normalize(response.dm_error));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (callback != null) {
                            callback.onResult(null, -1);
                        }
                    }
                });
    }

    /**
     * 获取主题跑马灯信息
     *
     * @param topic
     * @param callback
     */
    public void loadTicker(final String topic, final ResultCallback<TopicTickerInfo> callback) {
        // An empty configured URL ends the call with no callback.
        if (TextUtils.isEmpty(ConfigUrl.TOPIC_TICKER.getUrl())) {
            return;
        }

        RequestParams reqParams = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.TOPIC_TICKER.getUrl()));
        reqParams.addParam("topic", topic);
        // Spaces in the final URL are escaped as %20 by hand.
        HttpClientUtil.getWithDns(reqParams.getUrl().replaceAll(" ", "%20"), new TextHttpResponseHandler() {

            @Override
            @SuppressLint("UseSparseArrays")
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo(TAG, "getTicker:onSuccess:responseString=" + responseString);
                TickerResponse response = GsonHelper.fromJson(responseString, TickerResponse.class);
                // Only a null parse is checked here, so the callback can receive a null ticker
                // when the response key is absent.
                if (response == null || callback == null) {
                    return;
                }
                callback.onResult(response.ticker, ResponseCodes.normalize(response.dm_error));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    callback.onResult(null, -1);
                }
            }
        });
    }

    /**
     * 加载特定某个主题的直播列表
     *
     * @param topic
     */
    public void loadLivesByTopic(final String topic, final String type, final ResultCallback<ArrayList<LiveModel>> callback,
            boolean refresh) {
        // An empty topic returns at once with no callback.
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        // Switching topics drops the cached lives and group refresh times before anything else
        // happens.
        if (!topic.equals(lastTopic)) {
            clearCache();
        }
        lastTopic = topic;
        int now = (int) (System.currentTimeMillis() / 1000);
        // Within expireSeconds of the last fetch and not forced, the caller gets null and -1, the
        // same pair used for failure. Example: with 60 seconds and a last fetch at 1000, now 1030
        // without refresh is refused, and now 1060 fetches. The window is shared by all topics.
        if (now - lastFetchTime < expireSeconds && !refresh) {
            // 处于冷却时间内，不需要刷新
            if (callback != null) {
                callback.onResult(null, -1);
            }

        } else {
            // The time is stamped before the URL check and the request, so a missing URL or a
            // failed request still starts the cooling window.
            lastFetchTime = now;

            // A missing endpoint returns with no callback.
            if (TextUtils.isEmpty(ConfigUrl.LIVE_TOPICGET.getUrl())) {
                return;
            }

            RequestParams reqParams = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.LIVE_TOPICGET.getUrl()));
            reqParams.addParam("topic", topic);
            reqParams.addParam("type", type);
            // Spaces are escaped for the request, while the log line below shows the unescaped URL
            // and the params as JSON.
            String url = reqParams.getUrl().replaceAll(" ", "%20");
            InKeLog.logInfo(TAG, "url=" + reqParams.getUrl() + ",参数=" + reqParams.transParamsToJson());
            HttpClientUtil.getWithDns(url, new TextHttpResponseHandler() {
                @Override
                @SuppressLint("UseSparseArrays")
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    InKeLog.logInfo(TAG, "getLivesByTopic:onSuccess:responseString=" + responseString);
                    // With no callback the response is not parsed, so the cache and expireSeconds
                    // keep their old values.
                    if (callback != null) {
                        LivesResponse response = GsonHelper.fromJson(responseString, LivesResponse.class);
                        if (response == null || response.lives == null) {
                            callback.onResult(null, -1);
                            return;
                        }

                        // New maps replace the cache and discard group refresh times before the
                        // new lives are stored.
                        liveMap = new HashMap<String, LiveModel>();
                        lastRefreshTimes = new HashMap<Integer, Integer>();

                        // A positive expire_time sets the cooling window that the next call
                        // checks.
                        if (response.expireTime > 0) {
                            expireSeconds = response.expireTime;
                        }
                        for (LiveModel live : response.lives) {
                            liveMap.put(live.id, live);
                        }

                        if (response != null) {
                            // The caller receives the server's list itself, not a copy of the
                            // cache.
                            callback.onResult(response.lives, ResponseCodes.normalize(response.dm_error));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    InKeLog.logInfo(TAG, "getLivesByTopic:onFilure:responseString=" + responseString);
                    if (callback != null) {
                        callback.onResult(null, -1);
                    }
                }
            });
        }

    }

    /**
     * Swaps in new empty maps rather than clearing the old ones; lastTopic and lastFetchTime are
     * left untouched.
     */
    @SuppressLint("UseSparseArrays")
    public void clearCache() {
        liveMap = new HashMap<String, LiveModel>();
        lastRefreshTimes = new HashMap<Integer, Integer>();
    }

    /**
     * 主题列表的数据模型
     */
    private class TopicIndexResponse extends BaseModel {
        private static final long serialVersionUID = 1L;
        /**
         * The list comes from the topic key, and choice_num and lock fill the manager fields read
         * in loadTopics.
         */
        @SerializedName("topic")
        public ArrayList<TopicInfo> topics;
        @SerializedName("choice_num")
        public int choiceNum;
        @SerializedName("lock")
        public int lock;
    }

    /**
     * 主题跑马灯数据模型
     */
    private class TickerResponse extends BaseModel {
        private static final long serialVersionUID = 1L;
        /**
         * The ticker object sits under the response key.
         */
        @SerializedName("response")
        public TopicTickerInfo ticker;
    }

    /**
     * Used by both live list calls; expire_time feeds expireSeconds in loadLivesByTopic and
     * minRefreshInterval in refreshGroupLives.
     */
    private class LivesResponse extends BaseModel {
        private static final long serialVersionUID = 1L;
        @SerializedName("lives")
        public ArrayList<LiveModel> lives;
        @SerializedName("expire_time")
        public int expireTime;
    }

}

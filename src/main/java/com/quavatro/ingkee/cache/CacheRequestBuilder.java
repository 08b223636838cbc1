package com.quavatro.ingkee.cache;

import com.quavatro.ingkee.common.http.RequestParams;

/**
 * Requests whose answers are kept in the data cache.
 */
public class CacheRequestBuilder {

    /**
     * USER_RECOMMEND with count and type (0, 1 or 2: the list shown on the search pages).
     */
    public static RequestParams buildRecFriendsRequest(int count, int type) {
        return DataCache.getUserRecommendParams(count, type);
    }
}

/*
 * Sends a keyword topic search over HttpGetter and reports the TopicBean list to the caller's
 * callback. Each call stores the callback and takes a new sequence number, which the response
 * handlers compare so that only the newest search reports.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.SearchTopicModel;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;

/**
 * Only the latest callback is kept. Each search replaces it, and a response to a search that a
 * newer one replaced is dropped, so the newest callback hears only the newest search.
 */
public class TopicSearchImpl implements TopicSearcher {
    /**
     * Read again when the response arrives, not when the request was sent.
     */
    private ResultCallback<ArrayList<SearchTopicModel.TopicBean>> callback;
    /**
     * Incremented once per search; handlers keep their own copy to compare against it.
     */
    private volatile int searchSeq;

    @Override
    public void searchTopics(String query, ResultCallback<ArrayList<SearchTopicModel.TopicBean>> callback) {
        this.callback = callback;
        final int seq = ++searchSeq;
        RequestParams params = new RequestParams(ConfigUrl.TOPIC_SEARCH.getUrl(), SearchTopicModel.class);
        params.setMethod(0);
        params.addParam("keyword", query);
        HttpGetter.get(params, new HttpResponseHandlerImpl() {
            @Override
            public void onResult(SuccessResp resp) {
                if (seq != searchSeq) {
                    return;
                }
                if (resp == null || resp.getEntity() == null) {
                    // Every outcome passes -1 as the second argument.
                    TopicSearchImpl.this.callback.onResult(null, -1);
                    return;
                }
                SearchTopicModel model = (SearchTopicModel) resp.getEntity();
                ArrayList<SearchTopicModel.TopicBean> topics = model.getTopic();
                // An empty topic list is reported as null, the same as an error or a missing
                // entity, so the caller cannot tell no match apart from failure.
                if (!AppUtils.isListEmpty(topics)) {
                    TopicSearchImpl.this.callback.onResult(topics, -1);
                } else {
                    TopicSearchImpl.this.callback.onResult(null, -1);
                }
            }

            @Override
            public void onError(ErrorResp error) {
                // A failed stale request is dropped just like a stale success.
                if (seq != searchSeq) {
                    return;
                }
                TopicSearchImpl.this.callback.onResult(null, -1);
            }
        });
    }
}

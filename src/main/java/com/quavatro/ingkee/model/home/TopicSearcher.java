/*
 * Declares a keyword topic search whose TopicBean list comes back through a ResultCallback.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.entity.live.SearchTopicModel;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;

public interface TopicSearcher {
    void searchTopics(String query, ResultCallback<ArrayList<SearchTopicModel.TopicBean>> callback);
}

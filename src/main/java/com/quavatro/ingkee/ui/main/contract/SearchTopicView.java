/*
 * Interface through which the topic search presenter drives a view: clearing it, setting TopicBean
 * lists, and loading or empty states.
 */
package com.quavatro.ingkee.ui.main.contract;

import com.quavatro.ingkee.entity.live.SearchTopicModel;

import java.util.ArrayList;

public interface SearchTopicView {

    void resetList();

    void setTopics(ArrayList<SearchTopicModel.TopicBean> topicList);

    void setLoading(boolean loading);

    void showEmpty();

    void setLoadingVisible(boolean visible);
}

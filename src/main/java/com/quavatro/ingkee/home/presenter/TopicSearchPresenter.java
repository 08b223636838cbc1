/*
 * Sends a keyword search to TopicSearchImpl and maps the result onto a SearchTopicView. Every
 * result first clears both loading states. A non-empty list replaces the shown topics, and an
 * empty or missing one resets the list.
 */
package com.quavatro.ingkee.home.presenter;

import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.SearchTopicModel;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.model.home.TopicSearcher;
import com.quavatro.ingkee.model.home.TopicSearchImpl;
import com.quavatro.ingkee.ui.main.contract.SearchTopicView;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchPresenter {
    public static final String TAG = TopicSearchPresenter.class.getSimpleName();
    private SearchTopicView topicView;
    private TopicSearcher topicModel;

    public TopicSearchPresenter(SearchTopicView topicView) {
        topicModel = new TopicSearchImpl();
        this.topicView = topicView;
    }

    public void searchTopic(String keyword) {
        topicModel.searchTopics(keyword, new ResultCallback<ArrayList<SearchTopicModel.TopicBean>>() {
            @Override
            public void onResult(ArrayList<SearchTopicModel.TopicBean> topics, int type) {
                // Done before the branch so the loading indicator ends on empty results too.
                topicView.setLoadingVisible(false);
                topicView.setLoading(false);

                if (!AppUtils.isListEmpty((List<?>) topics)) {
                    topicView.setTopics(topics);
                    if (topics.size() == 0) {
                        topicView.showEmpty();
                    }
                } else {
                    // An empty or null result clears the list and does not call showEmpty.
                    topicView.resetList();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }
}

package com.quavatro.ingkee.v1.chat.ui.topic;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;

/**
 * Hot topics: single-page host for TopicHotView, shown without parameters.
 */
public class TopicHotActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        showPage(TopicHotView.class, null);
    }
}

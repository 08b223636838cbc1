/*
 * Single-page swipe-back activity that opens a topic home page. initPage reads the TopicInfo and
 * type string from the launching intent and passes them to TopicHomeView through a ViewParam.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.os.Bundle;

import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;

/**
 * 话题主页
 */
public class TopicActivity extends OnePageSwipebackActivity {

	@Override
	protected void initPage() {
		TopicInfo topicInfo = (TopicInfo) getIntent().getSerializableExtra("result_data");
		// The "topicType" extra becomes the first page cursor for the topic's live list.
		String pageCursor = getIntent().getStringExtra("topicType");
		ViewParam viewParam = new ViewParam();
		viewParam.data = topicInfo;
		viewParam.type = pageCursor;
		showPage(TopicHomeView.class, viewParam);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the base teardown finishes before the navigator is called
		// with this activity.
		Navigator.startIfNotAlive(this);
	}
}

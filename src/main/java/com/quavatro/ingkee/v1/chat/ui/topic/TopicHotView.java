/*
 * Page listing hot topics. onShow builds the views and an adapter of TopicHotAdapterView cells,
 * then asks TopicManager for the topics. On success the results are appended to the kept list, set
 * on the adapter, and the adapter is attached to the list. Tapping a row opens that topic with
 * cursor "0", and the back button goes to the hosting activity's back handling.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.chat.model.topic.TopicManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;

import java.util.ArrayList;

/**
 * 热门话题列表
 */
public class TopicHotView extends IngKeeBaseView implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton backButton;

	private TextView titleView;

	private ListView listView;
	private ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
	private CellAdapter<TopicInfo> adapter;

	public TopicHotView(Context context) {
		super(context);
	}

	private void onFailure() {
		// Called from onShow to start the load, which it simply forwards to getTopics.
		getTopics();
	}

	private void getTopics() {
		TopicManager.getInstance().loadTopics(
				new ResultCallback<ArrayList<TopicInfo>>() {

					@Override
					public void onFinish() {
					}

					@Override
					public void onResult(ArrayList<TopicInfo> res, int errCode) {

						// On an error code the list is left as it is and no retry is made.
						if (errCode != 0)
							return;
						// Results are appended, so another successful load would add its topics
						// after the existing ones.
						topics.addAll(res);
						adapter.setItems(topics);
						// The adapter is attached to the list only once data arrives.
						listView.setAdapter(adapter);
					}
				});
	}



	@Override
	public void onShow() {
		super.onShow();
		setContentView(R.layout.topic_hot_layout);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("热门话题");

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		adapter = new CellAdapter<TopicInfo>(TopicHotAdapterView.class);
		onFailure();

	}

	@Instrumented
	@Override
	public void onClick(View view) {
        VdsAgent.onClick(this, view);
		switch (view.getId()) {

		case R.id.back:
			((IngKeeBaseActivity) getContext()).onBackPressed();
			break;
		default:
		}
	}

	@Instrumented
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        // The position is used directly as the adapter index, since no headers are added to this
        // list.
        TopicInfo info = adapter.getItem(i);
		// Opens the topic with cursor "0", which TopicActivity passes on as the first page cursor.
		Navigator.openTopic(getContext(), info, "0");
	}
}

/*
 * A header view holding a grid of topic cells. setTopics builds a fresh CellAdapter that renders
 * each TopicInfo with HallTopicAdatperView. Taps on the grid are logged, then routed either to the
 * hot-topics page (last cell) or to the tapped topic.
 */
package com.quavatro.ingkee.v1.chat.ui.recent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.GridViewShowAll;

import java.util.ArrayList;

public class HallRecentTopicView extends CustomBaseViewLinear {

  private GridViewShowAll topicGrid;

  private CellAdapter<TopicInfo> topicAdapter;

  public HallRecentTopicView(Context context) {
    super(context);
  }

  public HallRecentTopicView(Context context,
                             AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  protected void initViews() {
    // initViews must run before setTopics or any click, since both use topicGrid.
    topicGrid = (GridViewShowAll) findViewById(R.id.gridview_topic);
    topicGrid.setOnItemClickListener(new TopicItemClickListener());
  }

  public void setTopics(ArrayList<TopicInfo> topics) {
    // The static cell width must be set before the adapter creates any HallTopicAdatperView,
    // because each cell reads it once in initViews.
    HallTopicAdatperView.itemWidth = AppUtils.getHalfWidthMargin(getContext());

    // A new adapter is created on every call, so each topic update replaces the previous grid
    // contents rather than merging with them.
    topicAdapter = new CellAdapter<TopicInfo>(HallTopicAdatperView.class);

    topicAdapter.setItems(topics);
    topicAdapter.notifyDataSetChanged();
    topicGrid.setAdapter(topicAdapter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.main_hall_recent_topic;
  }

  private class TopicItemClickListener implements OnItemClickListener {

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
      VdsAgent.onItemClick(this, parent, view, position, id);
      // Logs key 0310 with a 1-based position, so a tap on the first cell sends "1".
      LogReporter.getInstance()
                 .sendKeyValueLog("0310", String.valueOf(position + 1));

      TopicInfo info = topicAdapter.getItem(position);

      if (position == topicAdapter.getItems().size() - 1) {
        //最后一项是“热门话题”入口
        Navigator.openTopicHot(getContext());

        return;
      }


      Navigator.openTopic(getContext(), info, "0");
    }
  }
}

/*
 * Renders one topic cell in the hall topic grid. A normal topic shows its name in nameView. The
 * hot-topics entry, recognised by its exact label, uses hotView instead.
 */
package com.quavatro.ingkee.v1.chat.ui.recent;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class HallTopicAdatperView extends CustomBaseViewRelative implements CellCallback {

  private TextView nameView;

  private TextView hotView;

  private View itemLayout;

  /**
   * Shared static width for all cells, set by HallRecentTopicView.setTopics. Cells read it only in
   * initViews, so views created earlier keep the old width.
   */
  public static int itemWidth;

  public HallTopicAdatperView(Context context) {
    super(context);
  }

  @Override
  protected void initViews() {
    itemLayout = findViewById(R.id.hall_topic_layout);
    nameView = (TextView) findViewById(R.id.txt_hall_topic);
    hotView = (TextView) findViewById(R.id.txt_hall_topic_hot);

    itemLayout.getLayoutParams().width = itemWidth;
  }

  @Override
  public void bindItem(Object objData,
                       int position) {
    TopicInfo info = (TopicInfo) objData;

    // The hot-topics entry carries no id, so it is recognised by the exact label that
    // HallRecentView.addTopics gives it.
    if ("热门话题  >".equals(info.name)) {
      nameView.setVisibility(View.GONE);
      hotView.setVisibility(View.VISIBLE);
      hotView.setText(info.name);
      return;
    }

    nameView.setVisibility(View.VISIBLE);
    hotView.setVisibility(View.GONE);
    nameView.setText(info.name);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.hall_topic_txt;
  }
}

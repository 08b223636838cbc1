/*
 * Row view for the hot topic list: initViews looks up the name and count views, and bindItem fills
 * them from a TopicInfo with a fixed suffix after the count.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

/**
 * 热门话题列表项
 */
public class TopicHotAdapterView extends CustomBaseViewRelative implements CellCallback {
    private TextView nameText;
    private TextView numText;

    public TopicHotAdapterView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        this.nameText = (TextView) findViewById(R.id.topic_hot_name);
        this.numText = (TextView) findViewById(R.id.topic_hot_num);
    }

    @Override
    public void bindItem(Object item, int pos) {
        // The cell adapter passes items as Object, so anything other than a TopicInfo fails this
        // cast.
        TopicInfo topicInfo = (TopicInfo) item;
        nameText.setText(topicInfo.name);
        numText.setText(topicInfo.number + "直播");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_hot_item_layout;
    }
}

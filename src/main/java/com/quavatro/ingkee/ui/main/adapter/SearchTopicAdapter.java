/*
 * Binds topic search results to list rows, each showing the topic name and its count followed by a
 * suffix string. The adapter keeps the list passed to its constructor. clearTopics and setTopics
 * change that list in place, so the caller's list changes with it.
 */
package com.quavatro.ingkee.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.live.SearchTopicModel.TopicBean;

import java.util.List;

public class SearchTopicAdapter extends BaseAdapter {
    /**
     * Holds only the name bound by the most recent getView call.
     */
    private String topicName;
    private List<TopicBean> topics;
    private Context context;

    public static class TopicViewHolder {
        public TextView titleText;
        public TextView nameText;

        public TopicViewHolder(View view) {
            this.titleText = (TextView) view.findViewById(R.id.text_title_search_topic_layout);
            this.nameText = (TextView) view.findViewById(R.id.text_name_search_topic_layout);
        }
    }

    public SearchTopicAdapter(Context context, List<TopicBean> userTopics) {
        this.context = context;
        this.topics = userTopics;
    }

    /**
     * Neither this method nor setTopics notifies the list, so the caller must call
     * notifyDataSetChanged for the rows to update.
     */
    public void clearTopics() {
        this.topics.clear();
    }

    public void setTopics(List<TopicBean> topicsList) {
        // Cleared first, so new results replace the old ones instead of being appended.
        this.topics.clear();
        this.topics.addAll(topicsList);
    }

    @Override
    public int getCount() {
        return this.topics.size();
    }

    public Object getItem(int position) {
        return this.topics.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated once and keep their holder in the view tag. Recycled rows reuse
        // that holder and skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_search_topic_layout, parent, false);
            convertView.setTag(new TopicViewHolder(convertView));
        }
        TopicViewHolder topicViewHolder = (TopicViewHolder) convertView.getTag();
        // Skips binding when the list is empty. A topic with num 12 shows 12 followed directly by
        // the userhome_lives_prefix string.
        if (this.topics.size() != 0) {
            this.topicName = this.topics.get(position).getName();
            topicViewHolder.titleText.setText(this.topicName);
            topicViewHolder.nameText.setText(this.topics.get(position).getNum() + this.context.getResources().getString(R.string.userhome_lives_prefix));
        }
        return convertView;
    }
}

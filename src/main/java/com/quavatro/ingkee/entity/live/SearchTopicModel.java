package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Topic search result: the matching topics with their live counts.
 */
public class SearchTopicModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private ArrayList<TopicBean> topic;

    /**
     * Null when the server sent no topic list.
     */
    public ArrayList<TopicBean> getTopic() {
        return topic;
    }

    public static class TopicBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        private int num;

        public String getName() {
            return name;
        }

        public int getNum() {
            return num;
        }
    }
}

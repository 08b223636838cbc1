/*
 * Serializable Gson model for one topic entry, pairing its name, which defaults to empty, with a
 * count read from the num key.
 */
package com.quavatro.ingkee.v1.chat.model.topic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicInfo implements Serializable {
    private static final long serialVersionUID = -5528589810601578593L;
    
    public final static String TOPIC_TYPE = "TOPIC_TYPE";
    public final static String TOPIC_NAME = "TOPIC_NAME";
    
    @SerializedName("name")
    public String name = "";
    @SerializedName("num")
    public int number;
}

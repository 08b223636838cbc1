/*
 * Serializable Gson model for a topic ticker entry, holding a user, an image, a description and a
 * link; TopicManager.loadTicker reads it from the response key.
 */
package com.quavatro.ingkee.v1.chat.model.topic;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.user.UserModel;

import java.io.Serializable;

/**
 * 直播主题跑马灯信息
 */
public class TopicTickerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @SerializedName("user")
    public UserModel user;
    
    @SerializedName("img")
    public String image;
    
    @SerializedName("desc")
    public String desc;
    
    @SerializedName("link")
    public String link;
}

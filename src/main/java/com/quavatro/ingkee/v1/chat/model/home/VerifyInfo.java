/*
 * Verification profile for a user, read by Gson from the data key of the user show reply; holds
 * identity, check state, a video list and encyclopedia text fields.
 */
package com.quavatro.ingkee.v1.chat.model.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** 
* 用户认证信息
 */
public class VerifyInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * One entry of the videos list; each field maps to the key named in its annotation.
     */
    public static class MovieInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("id")          /** app/video 的主播信息 id */
        public int id;

        @SerializedName("video_cover") /** 图片的 url */
        public String imgUrl;

        @SerializedName("video_title") /** 视频的 title */
        public String title;

        @SerializedName("video_embed") /** 视频 flash */
        public String embed;

        @SerializedName("video_url")   /** 视频的 url */
        public String url;
    }
    
    @SerializedName("uid")
    public int uid;
    
    @SerializedName("real_name")
    public String realName;
    
    @SerializedName("phone")
    public String phone;
    
    @SerializedName("auth_type")
    public int authType;
    
    /**
     * Filled from the is_check key, not from a key named state.
     */
    @SerializedName("is_check")
    public int state;
               
    /**
     * Starts as an empty list, so when the videos key is absent Gson, which uses the no-arg
     * constructor, leaves it empty rather than null.
     */
    @SerializedName("videos")            // 视频表
    public ArrayList<MovieInfo> movies = new ArrayList<MovieInfo>();
    
    @SerializedName("baike_url")         // 百科URL
    public String  baikeUrl;
    
    @SerializedName("baike_zaonian")     // 早年经历
    public String  baikeExp;
    
    @SerializedName("")                  // 个人介绍
    public String  baikeIntro;
    
    @SerializedName("baike_yanyi")       // 表演经历
    public String  baikePerformance;

}

/*
 * User profile data bound to JSON through Gson @SerializedName keys, each key matching its field
 * name exactly, including the camel-case isFollowing.
 */
package com.quavatro.ingkee.entity.user;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

/**
 * 用户信息.
 */
public class UserModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * id, nick and portrait start at 0 and empty strings, so an unfilled user reads as blank
     * rather than null.
     */
    @SerializedName("id")
    public int id = 0;

    @SerializedName("nick")
    public String nick = "";

    @SerializedName("portrait")
    public String portrait = "";

    /**
     * Strings without an initializer, like this one, start as null.
     */
    @SerializedName("description")
    public String description;

    /**
     * gender starts at 3 rather than the int default of 0.
     */
    @SerializedName("gender")
    public int gender = 3;

    @SerializedName("profession")
    public String profession;

    @SerializedName("emotion")
    public String emotion;

    @SerializedName("birth")
    public String birth;

    @SerializedName("level")
    public int level;

    @SerializedName("location")
    public String location;

    @SerializedName("hometown")
    public String hometown;
    
    //用户相对自己的关系
    @SerializedName("relation")
    public String relation = "null";
    
    //是否已经关注了
    @SerializedName("isFollowing")
	public boolean isFollowing = false; //true: 已关注; false：未关注
	@SerializedName("third_platform")
    public String third_platform;

    @SerializedName("inke_verify")
    public int inke_verify; // int : 0未认证1 已经 认证

    @SerializedName("verify_type")
    public String verify_type;

    /**
     * verify_info and veri_info are separate keys with the same stated meaning; each is filled
     * only from its own key.
     */
    @SerializedName("verify_info")
    public String verify_info; // string : 认证信息


    @SerializedName("veri_info")
    public String veri_info; // string : 认证信息


    @SerializedName("verified_reason")
    public String verified_reason; // string : 认证理由


    @SerializedName("verified")
    public String verified; // string : 认证类型


    @SerializedName("gmutex")
    public String gmutex;

    @SerializedName("rank_veri")
    public int rank_veri;

}

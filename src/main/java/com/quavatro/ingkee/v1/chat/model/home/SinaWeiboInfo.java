/*
 * Weibo binding state and profile; checkWeiboBind treats verify_res 1 as bound, and
 * submitWeiboBind fills the profile fields from the Weibo user.
 */
package com.quavatro.ingkee.v1.chat.model.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** 
* 是否已经绑定新浪微博
 */

public class SinaWeiboInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @SerializedName("verify_res")
    public int isBinded;
    
    @SerializedName("url")
    public String url;
    
    @SerializedName("nick")
    public String nickName;
    
    @SerializedName("img")
    public String portrait;
    
}

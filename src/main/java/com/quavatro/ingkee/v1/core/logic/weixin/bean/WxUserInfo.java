/*
 * Holds a parsed WeChat user-info reply; UserInfoTask fills the profile fields and unionid but
 * never sets access_token, expires_in or refresh_token.
 */
package com.quavatro.ingkee.v1.core.logic.weixin.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 微信用户信息实体对象
 * 
 */
public class WxUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String errcode;
	public String errmsg;
	public String access_token;
	public long expires_in;
	public String refresh_token;
	public String openid;
	public String nickname;
	public int sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	/**
	 * Stays null when the reply has no privilege key.
	 */
	public ArrayList<String> privilege;
	public String unionid;
	
}

/*
 * Holds the fields parsed from a WeChat access-token JSON reply; AccessTokenTask fills every field
 * with optString or optLong.
 */
package com.quavatro.ingkee.v1.core.logic.weixin.bean;

import java.io.Serializable;

/**
 * 微信accessToken相应对象
 * 
 */
public class AccessTokenBean implements Serializable {

	public String errcode;
	public String errmsg;
	public String access_token;
	public long expires_in;
	public String openid;
	public String refresh_token;
	public String scope;
	
	
}

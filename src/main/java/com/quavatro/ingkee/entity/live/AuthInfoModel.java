/*
 * Holds the "data" object that Gson maps into AuthData: an auth_url page address, an is_auth int
 * and a tips string.
 */
package com.quavatro.ingkee.entity.live;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

/**
 * 手机验证信息
 * 
 */
public class AuthInfoModel extends BaseModel {
	@SerializedName(value = "data")
	public AuthData data;

	public class AuthData {

		/** 网页URL* */
		@SerializedName(value = "auth_url")
		public String auth_url;

		@SerializedName(value = "is_auth")
		public int is_auth;

		@SerializedName(value = "tips")
		public String tips;

	}

}

package com.quavatro.ingkee.entity.user;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

public class UserPhoneIsBindModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to false, so a missing value reads as not bound.
	 */
	@SerializedName("bind")
	public boolean bind;
}

package com.quavatro.ingkee.entity.user;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

public class UserRelationModel extends BaseModel {
	
	/**
	 * Unset means Java null here, not the text "null" UserModel defaults to.
	 */
	@SerializedName("relation")
	public String relation;
	
}

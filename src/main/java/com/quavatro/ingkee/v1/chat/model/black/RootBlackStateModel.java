/*
 * Gson response model for black list state queries: BaseModel fields plus a list of BlackStateItem
 * under the user key.
 */
package com.quavatro.ingkee.v1.chat.model.black;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

import java.util.List;

public class RootBlackStateModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("user")
	private List<BlackStateItem> user;

	public List<BlackStateItem> getUser() {
		return user;
	}
}

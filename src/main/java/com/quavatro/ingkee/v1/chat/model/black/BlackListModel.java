/*
 * Gson response model for a black list page: BaseModel fields plus the users under the user key.
 */
package com.quavatro.ingkee.v1.chat.model.black;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;

import java.util.List;

public class BlackListModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	@SerializedName("user")
	private List<UserModel> user;

	/**
	 * 获取黑名单
	 * @return 返回黑名单列表
	 */
	public List<UserModel> getUser() {
		return user;
	}

}

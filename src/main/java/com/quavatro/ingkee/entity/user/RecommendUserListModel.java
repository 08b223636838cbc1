/*
 * Response holding the list of RecommendUserModel entries under the users field.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

/**
 * 推荐用户列表.
 *
 */
public class RecommendUserListModel extends BaseModel{
	public ArrayList<RecommendUserModel> users;
	
}

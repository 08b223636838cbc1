/*
 * One recommended user with type, reason and relation; isSelected starts true, so each new entry
 * begins selected.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

/**
 * 推荐用户.
 */
public class RecommendUserModel extends BaseModel{

	public UserModel user;
	public int type;
	public String reason;
	public String relation;
	public boolean isSelected = true; // 默认选中

}

package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

public class UserNumrelationsModel extends BaseModel {
	/**
	 * Both counts stay 0 when nothing assigns them.
	 */
	public int num_followings;// 关注数
	public int num_followers;// 被关注数
}

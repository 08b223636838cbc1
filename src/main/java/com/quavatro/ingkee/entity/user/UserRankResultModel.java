package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

public class UserRankResultModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * rank stays null unless set; check before reading level.
	 */
	public UserRankModel rank;
}

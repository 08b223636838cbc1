package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

/**
 * 用户直播记录.
 *
 */
public class UserLiveRecordNumber extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * number defaults to 0 when nothing assigns it.
	 */
	public int number;
}

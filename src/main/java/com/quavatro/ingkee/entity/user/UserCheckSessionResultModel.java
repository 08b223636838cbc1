/*
 * Session check result: expire_time kept as a string and an is_expire flag.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

public class UserCheckSessionResultModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	public String expire_time;
	public boolean is_expire;
}

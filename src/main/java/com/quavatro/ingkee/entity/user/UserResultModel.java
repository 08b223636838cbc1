package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

/**
 * 用户信息返回
 *
 */
public class UserResultModel extends BaseModel{
    /**
     * Not final and unassigned here, so it is 0 unless code changes it.
     */
    public static int UN_INKE_VERIFY;// 没有 inke 认证
    public static final int INKE_VERIFY = 1;   // inke 认证

	public UserModel user;
	
}

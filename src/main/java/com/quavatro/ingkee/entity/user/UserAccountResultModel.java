/*
 * Response wrapper whose single field, account, holds a UserAccountModel.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

public class UserAccountResultModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public UserAccountModel account;
}

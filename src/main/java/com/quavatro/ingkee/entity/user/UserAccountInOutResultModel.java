/*
 * Response wrapper whose single field, inout, holds a UserAccountInOutModel.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

public class UserAccountInOutResultModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public UserAccountInOutModel inout;
}

/*
 * Response envelope with one extra flag, bind, which stays false unless it is set.
 */
package com.quavatro.ingkee.entity.account;

import com.quavatro.ingkee.entity.BaseModel;

public class IsPhoneBindModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public boolean bind;
}

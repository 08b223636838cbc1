/*
 * Login response that adds uid, session, first_login, phone and secret to the base envelope.
 */
package com.quavatro.ingkee.entity.account;

import com.quavatro.ingkee.entity.BaseModel;

public class LoginResultModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public int uid = 0;
	public String session = "";
	public boolean first_login = false;
	public String phone;

	public String secret;

	/**
	 * Leaves out secret and the base error fields, so printing this object never shows the secret.
	 */
	@Override
	public String toString() {
		return "LoginResultModel [uid=" + uid + ", session=" + session
				+ ", first_login=" + first_login + ", phone=" + phone + "]";
	}

}

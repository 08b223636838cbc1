/*
 * Same shape as UserAccountInOutModel: int gold and point values.
 */
package com.quavatro.ingkee.entity.user;

import java.io.Serializable;

public class UserAccountModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int gold;  //	钻石
	public int point;  //	印票
}

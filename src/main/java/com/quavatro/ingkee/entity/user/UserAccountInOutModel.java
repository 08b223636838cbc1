/*
 * Serializable pair of int amounts, gold and point, with a fixed serialVersionUID of 1.
 */
package com.quavatro.ingkee.entity.user;

import java.io.Serializable;

public class UserAccountInOutModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int gold;  //	钻石
	public int point;  //	印票
}

/*
 * One contributor entry: a UserModel, its relation string and an int contribution amount.
 */
package com.quavatro.ingkee.entity.user;

import java.io.Serializable;

public class GiftContributorModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public UserModel user;
	public String relation;
	public int contribution;
}

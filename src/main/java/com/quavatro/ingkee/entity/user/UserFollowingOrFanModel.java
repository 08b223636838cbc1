/*
 * Pairs a UserModel with a relation string and an isSelected flag that starts false.
 */
package com.quavatro.ingkee.entity.user;

import java.io.Serializable;

public class UserFollowingOrFanModel implements Serializable {
	public static final String SELF = "self";
	public static final String MUTUAL = "mutual"; //相互关注
	public static final String FOLLOWING = "following"; //已关注
	public static final String BEFOLLOW = "befollow"; //粉丝
	/**
	 * NULL is the text "null", the same initial relation UserModel uses, not a Java null.
	 */
	public static final String NULL = "null";
	
	public UserModel user;
	public String relation;
	public boolean isSelected = false;
}

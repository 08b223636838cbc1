package com.quavatro.ingkee.entity.user;

import java.io.Serializable;

public class UserRankModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int level; //	等级
	/**
	 * long, unlike level, so energy values may exceed the int range.
	 */
	public long current_value; //	当前级的能量值
	public long next_diff; //	距离下一级所需能量差
	
	
}

/*
 * Holds the room's alive state, -1 unless a value is set.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

public class LiveStatModel extends BaseModel {

	/**
	 * 返回的直播间状态
	 */
	public int alive =-1;

}

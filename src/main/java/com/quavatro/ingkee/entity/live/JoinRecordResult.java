/*
 * Holds the stat code telling whether joining the room succeeded.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

public class JoinRecordResult extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 加入房间是否成功
	 */
	public int stat;
	
}

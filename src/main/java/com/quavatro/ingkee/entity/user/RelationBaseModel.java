/*
 * BaseModel subclass that adds only a relation string.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

public class RelationBaseModel extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	public String relation; // 关系

}

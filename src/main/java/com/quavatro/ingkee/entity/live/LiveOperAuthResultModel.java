/*
 * Holds a silence int and an addr string.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

public class LiveOperAuthResultModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	public int silence;

	public String addr;

}

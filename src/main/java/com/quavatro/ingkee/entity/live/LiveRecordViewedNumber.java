/*
 * Holds a single viewed_num count.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

public class LiveRecordViewedNumber extends BaseModel {

	private static final long serialVersionUID = 1L;

	public int viewed_num;

}

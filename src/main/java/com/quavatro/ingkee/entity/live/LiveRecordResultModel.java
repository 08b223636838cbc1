/*
 * Holds a list of LiveRecordModel entries in its records field.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class LiveRecordResultModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public ArrayList<LiveRecordModel> records;
}

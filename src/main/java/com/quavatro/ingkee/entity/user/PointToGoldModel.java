/*
 * Response carrying one int, gold_num, read from the JSON key of the same name.
 */
package com.quavatro.ingkee.entity.user;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

public class PointToGoldModel extends BaseModel {
	
	@SerializedName("gold_num")
	public int gold_num;
}

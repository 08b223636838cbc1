/*
 * Gson maps the JSON data object onto the inner Data class, whose two int fields take the
 * vuser_apply_switch and edit_vuser_switch keys.
 */
package com.quavatro.ingkee.entity.user;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

public class InkeVerifySwitchModel extends BaseModel {

	@SerializedName("data")
	public Data data;

	public class Data {
		@SerializedName("vuser_apply_switch")
		public int vuser_apply_switch;
		
		@SerializedName("edit_vuser_switch")
		public int edit_vuser_switch;
	}
}

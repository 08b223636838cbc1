/*
 * Unlike its neighbours it does not extend BaseModel, so it declares ret and msg itself; Gson maps
 * the data object onto Data.
 */
package com.quavatro.ingkee.entity.user;

import com.google.gson.annotations.SerializedName;

public class NickNameStatusModel {
	@SerializedName("ret")
	public int ret;
	@SerializedName("msg")
	public String msg;
	@SerializedName("data")
	public Data data;
	
	public class Data {
		@SerializedName("residue")
		public int residue;
		
		@SerializedName("desc")
		public String desc;
		
		@SerializedName("status_code")
		public int status_code;
		
		@SerializedName("status_desc")
		public String status_desc;
	}
}

/*
 * Gson model carrying three strings for a button, its tip text, label and link, each read from the
 * snake_case JSON key of the same name.
 */
package com.quavatro.ingkee.v1.chat.model.personal;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

public class ResourcesModel extends com.quavatro.ingkee.entity.BaseModel {
	
	private static final long serialVersionUID = 1L;
	
    @SerializedName("button_tip")
	public String button_tip;
    
    @SerializedName("button_name")
    public String button_name;
    
    @SerializedName("button_link")
    public String button_link;
	
	
}

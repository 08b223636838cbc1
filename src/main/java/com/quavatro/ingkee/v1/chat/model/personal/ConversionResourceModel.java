/*
 * Gson model whose one serialized field, resources, holds the nested button data of a
 * ResourcesModel.
 */
package com.quavatro.ingkee.v1.chat.model.personal;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

public class ConversionResourceModel extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	
	
	@SerializedName("resources")
	public ResourcesModel resources;
	
	
}

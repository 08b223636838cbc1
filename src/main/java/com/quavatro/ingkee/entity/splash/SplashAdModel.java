/*
 * Splash advertisement response with an md5 string and a list of AdModel resources;
 * serialVersionUID fixes the serialized form at 1.
 */
package com.quavatro.ingkee.entity.splash;

import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.resource.AdModel;

import java.util.ArrayList;

/**
 * 开机广告
 */
public class SplashAdModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	public String md5;
	
	public ArrayList<AdModel> resources;
}

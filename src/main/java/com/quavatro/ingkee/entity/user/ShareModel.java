/*
 * Share content response made of url, desc and image strings.
 */
package com.quavatro.ingkee.entity.user;

import com.quavatro.ingkee.entity.BaseModel;

public class ShareModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public String url;
	public String desc;
	public String image;
}

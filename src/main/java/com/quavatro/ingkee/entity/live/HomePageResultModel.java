/*
 * Holds a list of LiveModel entries and an expire_time integer.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class HomePageResultModel extends BaseModel {
	
	public ArrayList<LiveModel> lives;
	public int expire_time;
	
}

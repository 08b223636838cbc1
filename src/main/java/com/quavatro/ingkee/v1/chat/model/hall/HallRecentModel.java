/*
 * Recent-lives reply with the shared base fields; HallManagerImpl uses expire_time as the seconds
 * until its next refresh, with 30 when it is not positive.
 */
package com.quavatro.ingkee.v1.chat.model.hall;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.live.LiveModel;

import java.util.ArrayList;

/**
 * 最近直播
 */
public class HallRecentModel extends BaseModel {

	private static final long	serialVersionUID	= 1L;

	/**
	 * 刷新时间
	 */
	@SerializedName("expire_time")
	public int				expire_time;

	/**
	 * Copied into HallManagerImpl's displayType on each successful reply.
	 */
	@SerializedName("display_type")
	public int				display_type;

	/**
	 * 最近直播
	 */
	@SerializedName("lives")
	public ArrayList<LiveModel>	lives;

}

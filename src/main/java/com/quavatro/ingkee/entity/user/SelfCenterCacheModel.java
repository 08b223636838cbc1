package com.quavatro.ingkee.entity.user;

import java.io.Serializable;

/**
 * 个人中心界面的缓存model
 * 
 * 我的直播(live_num) 
 * 我的关注 (follow_num)
 * 我的粉丝 (fans_num)
 * 我的金币总额  (gold_count)
 * 我的印票总额  (point_count)
 * 
 */
public class SelfCenterCacheModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int live_num;
	public int follow_num;
	public int fans_num;
	//钻石金币总额
	public int gold_count;
	//印票总额
	public int point_count;
	//送他人钻石数据
	public int send_gold;

	/**
	 * Java already zeroes int fields, so these assignments change nothing about the starting
	 * state.
	 */
	public SelfCenterCacheModel() {
		//初始化为0
		live_num     = 0;
		follow_num   = 0;
		fans_num     = 0;
		gold_count   = 0;
		point_count  = 0;
		send_gold    = 0;
	}

}

/*
 * Response for a red packet's grab history, holding the owner, the packet total, this user's share
 * and a page of history entries; start_id and end_id bound the next page.
 */
package com.quavatro.ingkee.entity.redpacket;

import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;

import java.util.ArrayList;

/**
 * 抢红包记录结果实体
 */
public class RedPacketHistoryResultModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public UserModel red_owner;// 红包所有者
    public int total;// 红包贝壳
    public int gold;// 抢到的贝壳数
    public int start_id;// 下次分页抢红包开始的id
    public int end_id;// 下次分页抢红包结束的id
    public UserModel user;// 抢到此红包的用户
    public String desc;// 描述
    public long datetime;// 抢红包的时间
    public ArrayList<RedPacketHistoryModel> history;// 抢红包的记录
}

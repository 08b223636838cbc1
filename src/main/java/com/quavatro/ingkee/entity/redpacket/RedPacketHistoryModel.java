/*
 * One entry in a red packet's grab history: who grabbed it, how much they got, and when.
 */
package com.quavatro.ingkee.entity.redpacket;

import com.quavatro.ingkee.entity.user.UserModel;

import java.io.Serializable;

/**
 * 抢红包记录实体
 */
public class RedPacketHistoryModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public UserModel user;// 抢红包的用户
    public int gold;// 抢到的贝壳数
    public long datetime;// 抢红包的时间
}

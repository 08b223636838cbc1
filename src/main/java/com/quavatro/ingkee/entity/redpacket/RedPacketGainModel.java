/*
 * Result of grabbing a red packet, adding only the amount won to BaseModel.
 */
package com.quavatro.ingkee.entity.redpacket;

import com.quavatro.ingkee.entity.BaseModel;

/**
 * 抢红包实体
 */
public class RedPacketGainModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public int gold;// 抢到的贝壳数
}

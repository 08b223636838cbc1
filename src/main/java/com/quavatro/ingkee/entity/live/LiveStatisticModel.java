/*
 * Holds three int counts: current viewers, gold and likes.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

public class LiveStatisticModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    // 当前观看直播数
    public int viewd_num;

    // 金币
    public int gold_num;

    // 赞
    public int liked_num;
}

/*
 * Serializable parameters for entering a room: slot, name, city, room and related ids, push and
 * pull stream addresses, stream status, and the entry source.
 */
package com.quavatro.ingkee.entity.room;

import java.io.Serializable;

/**
 * 房间参数
 */
public class RoomParam implements Serializable {

    /**
     * Fixed explicitly, so the serialized form keeps this id even when the class changes.
     */
    private static final long serialVersionUID = -3765890884881401226L;

    public final static String FROM_UNKNOWN = "";// 未知的来源
    public final static String FROM_PUSH = "push"; // 推送
    public final static String FROM_HOT = "hot";// 热门
    public final static String FROM_TOPIC = "topic";// 专题
    public final static String FROM_FOCUS = "follow";// 关注
    public final static String FROM_LIVEROOM = "liveroom";// 直播房间
    public final static String FROM_RECORDROOM = "recordroom";// 点播房间
    public final static String FROM_MYROOM = "myroom";// 我的房间

    public int slot;
    public String name;
    public String city;// 城市
    public String code;// code
    public String roomId;
    public String relateIds;
    /**
     * Holds one of the FROM_* tags naming where the user came from.
     */
    public String from = "";// 来源
    public String publish_addr;// 推流地址
    public String stream_addr;// 拉流地址
    public String stat = "";// 流状态
    public int pub_stat;
    /**
     * Starts at 1 rather than Java's default 0.
     */
    public int optimal = 1;
}

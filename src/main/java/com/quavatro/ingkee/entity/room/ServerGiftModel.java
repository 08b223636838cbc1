/*
 * Serializable gift notification whose id, res_id, name, gold, point, repeat and seq fields Gson
 * reads from JSON keys of the same names.
 */
package com.quavatro.ingkee.entity.room;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;

import java.io.Serializable;

/**
 * 发送礼物通知类
 */
public class ServerGiftModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id; // 礼物ID
    @SerializedName("res_id")
    public int res_id; // 资源ID
    @SerializedName("name")
    public String name; // 礼物名
    @SerializedName("gold")
    public int gold; // 贝壳
    @SerializedName("point")
    public int point; // 积分
    @SerializedName("repeat")
    public int repeat; // 连发数
    @SerializedName("seq")
    public int seq; // 序列
    
    /**
     * Heart color display attribute; unlike the fields above it carries no SerializedName.
     */
    public HeartColor heartColor; // 爱心颜色属性

    /**
     * Includes heartColor, so its text depends on HeartColor's own toString.
     */
    @Override
    public String toString() {
        return "ServerGiftModel [id=" + id + ", res_id=" + res_id + ", name=" + name + ", gold=" + gold + ", point=" + point
                + ", repeat=" + repeat + ", seq=" + seq + ", heartColor=" + heartColor + "]";
    }

}

/*
 * Serializable gift description with price, experience, tag and image fields, plus isSelected, a
 * display-only flag that starts false.
 */
package com.quavatro.ingkee.entity.resource;

import java.io.Serializable;

/**
 * 礼物
 */
public class GiftModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id; // ID
    public String name; // 礼物名
    public String icon; // 图标下载地址
    public int gold; // 价格
    public int exp; // 经验
    public String tag; // 标签名
    public String image; // 大图
    public int type;// 礼物类型
    public boolean isSelected = false;// 是否选中了，用来显示UI

    /**
     * Lists every field, isSelected included, in declaration order.
     */
    @Override
    public String toString() {
        return "GiftModel [id=" + id + ", name=" + name + ", icon=" + icon + ", gold=" + gold + ", exp=" + exp + ", tag=" + tag
                + ", image=" + image + ", type=" + type + ", isSelected=" + isSelected + "]";
    }

}

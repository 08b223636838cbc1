/*
 * Serializable gift animation resource with download, gif and picture addresses and an animation
 * id, plus extra, kept as a Gson JsonObject instead of typed fields.
 */
package com.quavatro.ingkee.entity.resource;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 礼物动画类
 */
public class GiftResourceModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id; // 礼物ID
    public String link; // 礼物下载地址
    /**
     * Held as raw JSON, so its keys need not be fixed as Java fields.
     */
    public JsonObject extra; // 礼物图标和礼物资源id对应关系
    public String gif; // 礼物gif图地址
    public String pic; // 礼物图片地址
    public int aid;
    public int animation_id; // 动画id

    @Override
    public String toString() {
        return "GiftResourceModel [gif=" + gif + ", animation_id=" + animation_id + "" + id + ", link=" + link + ""
                + pic + "" + aid + ", extra=" + extra + "]";
    }

}

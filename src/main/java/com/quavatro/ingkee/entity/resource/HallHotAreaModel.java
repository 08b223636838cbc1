/*
 * Hot area entry whose name, num and zip fields Gson reads from JSON keys of the same names, plus
 * string key constants and lock values for area choice.
 */
package com.quavatro.ingkee.entity.resource;

import com.google.gson.annotations.SerializedName;

/**
 * 热门区域
 */
public class HallHotAreaModel {

    @SerializedName("name")
    public String name;
    @SerializedName("num")
    public int num;
    @SerializedName("zip")
    public int zip;

    public static final String CHOICE_SEX_ZIP = "CHOICE_SEX_ZIP";
    public static final String CHOICE_AREA_ZIP = "CHOICE_AREA_ZIP";// 关注该区域状态
    public static final String CHOICE_AREA_NAME = "CHOICE_AREA_NAME";// 关注该区域NAME
    public static final String CHOICE_AREA_FIRST = "CHOICE_AREA_FIRST"; // 默认是否定位

    /**
     * These values, 1 locked and 0 unlocked, match the meaning given for AreaListModel.choice.
     */
    public static final int CHOICE_AREA_LOCK = 1;
    public static final int CHOICE_AREA_UNLOCK = 0;

    /**
     * Selection flag with no SerializedName; it starts false.
     */
    public boolean isChoice = false;

    @Override
    public String toString() {
        return "HallHotAreaModel [name=" + name + ", num=" + num + ", zip=" + zip + ", isChoice=" + isChoice + "]";
    }

}

/*
 * Serializable Gson item carrying an integer id and an icon string.
 */
package com.quavatro.ingkee.v1.chat.ui.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 资源
 */
public class Resource implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    public int id;
    @SerializedName("icon")
    public String icon;

}

/*
 * One city entry, holding only the "name" value from the region JSON; cities are listed inside a
 * StateModel.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.city;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 城市对象
 */
public class CityModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public String name;
}

/*
 * One province from the region JSON: its "name" and its "city" list, which CityAdapter and
 * selectDistrict read.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.city;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 中国省份
 */
public class StateModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("city")
    public ArrayList<CityModel> city;

    @SerializedName("name")
    public String name;
}

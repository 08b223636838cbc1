/*
 * Root of the region data parsed from JSON; the "state" array holds one StateModel per province.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.city;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 中国省份对象
 */
public class ChinaModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("state")
    public ArrayList<StateModel> state;
}

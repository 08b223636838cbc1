/*
 * Serializable node holding only a nested list of further RegionModel objects.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.city;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 中国地区对象(市区)
 */
public class RegionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<RegionModel> list;
}

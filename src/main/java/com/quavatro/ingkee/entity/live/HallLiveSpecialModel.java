/*
 * Serializable model holding a list of HallLiveSpecialItem through plain get and set accessors,
 * with no copying or null checks.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

import java.io.Serializable;
import java.util.List;

//热门页，底部栏返回值
public class HallLiveSpecialModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4987950488748368421L;
    private List<HallLiveSpecialItem> data;

    /**
     * @return the data
     */
    public List<HallLiveSpecialItem> getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(List<HallLiveSpecialItem> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Builds on the list's own toString, so each item prints as its own toString gives it; a
        // null list prints as data=null.
        return "HallLiveSpecialModel{" + "data=" + data + '}';
    }
}

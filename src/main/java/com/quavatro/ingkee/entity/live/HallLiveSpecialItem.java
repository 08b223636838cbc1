package com.quavatro.ingkee.entity.live;

import java.io.Serializable;

/**
 * One special row of the hot list: its image, the link it opens, and the row position it is
 * inserted at.
 */
public class HallLiveSpecialItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String img;
    private String url;
    private int position_id;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition_id() {
        return position_id;
    }

    @Override
    public String toString() {
        return "HallLiveSpecialItem [img=" + img + ", url=" + url + ", position_id=" + position_id + "]";
    }
}

/*
 * Abstract share entry holding a title and an icon resource id; subclasses supply onClick, which
 * the share adapter's row holder calls when the row is tapped.
 */
package com.quavatro.ingkee.ui.room.adapter;

/**
 * 房间分享的抽象类
 *
 */
public abstract class RoomShareItem {

    private int iconRes;
    private String title;

    public RoomShareItem(String title, int iconRes) {
        this.iconRes = iconRes;
        this.title = title;
    }
    
    /**
     * Action for this entry, run when its share row is clicked.
     */
    public abstract void onClick();

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}

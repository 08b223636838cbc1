/*
 * Serializable announcement entry: a list position, an image and its caption, cover and pic
 * strings, a long announce_time and the creating user.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.user.UserModel;

import java.io.Serializable;

public class LiveAnnouncementModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public int position;
    /** 图片路径*/
    public String image;
    /** 图片文字*/
    public String name;
    public String cover;

    public long announce_time;

    public String pic;
    /** 创建人*/
    public UserModel creator;
}

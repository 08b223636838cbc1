/*
 * Serializable list entry: a type int, 0 by default, next to optional live, recommended-user,
 * announcement and special-item payloads, plus a title; position records its place within a tag
 * page.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.user.RecommendUserModel;

import java.io.Serializable;

public class HallItemModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type = 0;

    public LiveModel live;

    public RecommendUserModel recUserModel;

    public LiveAnnouncementModel announce;

    public String title;

    /**
     * 用户推荐类型
     */
    public int recType;
    //tag页面相关
    /**
     * 记录tag中位置
     */
    public int position;
    public HallLiveSpecialItem liveSpecialItem;
}

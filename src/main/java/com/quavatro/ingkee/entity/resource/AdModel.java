package com.quavatro.ingkee.entity.resource;

/**
 * hall的广告item
 */
public class AdModel {
    public int position;// 广告槽位
    public String image;// 广告图
    public String link;// 跳转链接
}

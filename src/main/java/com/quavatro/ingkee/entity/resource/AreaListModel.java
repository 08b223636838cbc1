/*
 * Area response holding a location string and a 0/1 lock flag in choice.
 */
package com.quavatro.ingkee.entity.resource;

import com.quavatro.ingkee.entity.BaseModel;

/**
 * 区域
 */
public class AreaListModel extends BaseModel {
    public String location;
    public int choice; // 0，不加锁 1,加锁
}

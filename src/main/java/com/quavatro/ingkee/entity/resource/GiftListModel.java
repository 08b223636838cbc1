/*
 * Serializable response wrapper around a list of GiftModel entries; gifts stays null until
 * assigned.
 */
package com.quavatro.ingkee.entity.resource;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

/**
 * 礼物列表类
 */
public class GiftListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public ArrayList<GiftModel> gifts;

}

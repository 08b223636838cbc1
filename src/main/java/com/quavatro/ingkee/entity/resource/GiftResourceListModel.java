/*
 * Response wrapper pairing a version number with a list of GiftResourceModel entries.
 */
package com.quavatro.ingkee.entity.resource;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

/**
 * 礼物资源列表类
 */
public class GiftResourceListModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public int version;
    public ArrayList<GiftResourceModel> resources;

}

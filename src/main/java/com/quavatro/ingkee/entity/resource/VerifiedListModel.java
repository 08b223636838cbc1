/*
 * Response wrapper pairing a version number with a list of VerifiedModel entries.
 */
package com.quavatro.ingkee.entity.resource;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

/**
 * 认证资源列表类
 */
public class VerifiedListModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public int version;
    public ArrayList<VerifiedModel> resources;

}

/*
 * Response wrapper pairing a version number with a list of RankLevelModel entries.
 */
package com.quavatro.ingkee.entity.resource;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

/**
 * 升级表类
 */
public class RankLevelListModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public int version;
    public ArrayList<RankLevelModel> resources;

}

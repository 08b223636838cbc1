/*
 * Gson wrapper whose "resources" array is read into a list of Resource items.
 */
package com.quavatro.ingkee.v1.chat.ui.room.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

import java.util.List;

public class RootResource extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("resources")
    public List<Resource> resources;
}

/*
 * Gson model for a single int read from the JSON key "switch"; because that word is a Java
 * keyword, the field is named switch_on.
 */
package com.quavatro.ingkee.v1.ui.view.room.bean;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

public class BzSwitchModel extends BaseModel {

    private static final long serialVersionUID = 2497707561898863432L;
    @SerializedName("switch")
    public int switch_on;
    
}

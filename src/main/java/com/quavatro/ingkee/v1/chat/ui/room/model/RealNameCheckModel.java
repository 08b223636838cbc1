/*
 * Gson model for a real-name check response with an image string and a description string.
 */
package com.quavatro.ingkee.v1.chat.ui.room.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

/**
 * 实名认证检查
 */
public class RealNameCheckModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("image")
    public String image = "";

    @SerializedName("descp")
    public String descp = "";

    @Override
    public String toString() {
        return "RealNameModel [image=" + image + ", descp=" + descp + "]";
    }

}

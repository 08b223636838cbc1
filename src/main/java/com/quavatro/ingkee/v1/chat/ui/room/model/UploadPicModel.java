/*
 * Gson model for an image-upload response that carries only an integer status.
 */
package com.quavatro.ingkee.v1.chat.ui.room.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

/**
 * 图片上传返回信息
 */

public class UploadPicModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    public int status = 2;

    @Override
    public String toString() {
        return "UploadPicModel [status=" + status + "]";
    }

}

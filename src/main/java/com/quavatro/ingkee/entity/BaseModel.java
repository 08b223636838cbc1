/*
 * Shared response envelope: Gson maps dm_error and error_msg from JSON keys of the same names.
 */
package com.quavatro.ingkee.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseModel implements Serializable {

    @SerializedName("dm_error")
    public int dm_error;

    @SerializedName("error_msg")
    public String error_msg;

    public boolean isSuccess() {
        // A response without dm_error leaves the int at 0, so it counts as success.
        return dm_error == 0;
    }
}

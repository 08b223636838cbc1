/*
 * One black list state entry; stat holds the server's string as received.
 */
package com.quavatro.ingkee.v1.chat.model.black;

import com.google.gson.annotations.SerializedName;

public class BlackStateItem {
    @SerializedName("stat")
    public String stat;
}

/*
 * Message body carrying a link and its text, filled by Gson from the link and content keys.
 */
package com.quavatro.ingkee.v1.chat.model.chat.body;

import com.google.gson.annotations.SerializedName;

public class SystemLinkBody extends MessageBody {

    @SerializedName("link")
    public String link;
    @SerializedName("content")
    public String content;
    
}

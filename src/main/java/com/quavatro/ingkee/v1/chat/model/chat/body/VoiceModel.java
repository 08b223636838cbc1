/*
 * Plain holder for a voice clip's link, local path, format and duration; it is not a message body
 * subtype.
 */
package com.quavatro.ingkee.v1.chat.model.chat.body;

public class VoiceModel {

    public String link;
    
    public String localPath;//本地路径

    public String format;

    public int duration;
}

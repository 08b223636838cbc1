/*
 * Abstract base for message bodies, giving every subtype an id and a type string.
 */
package com.quavatro.ingkee.v1.chat.model.chat.body;

public abstract class MessageBody {
    
    public long id;
    
    /**
     * 消息类型
     */
    public String type;
    
}

/*
 * Message body carrying plain text content; toString prints only that content, not id or type.
 */
package com.quavatro.ingkee.v1.chat.model.chat.body;

public class TextMessageBody extends MessageBody{

    public String content;
    
    @Override
    public String toString() {
        return "TextMessageBody [content=" + content + "]";
    }
    
}

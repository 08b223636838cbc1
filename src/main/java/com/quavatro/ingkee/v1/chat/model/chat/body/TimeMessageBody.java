/*
 * Message body carrying a createtime value; toString prints only that value, not id or type.
 */
package com.quavatro.ingkee.v1.chat.model.chat.body;

public class TimeMessageBody extends MessageBody{

    public long createtime;

    @Override
    public String toString() {
        return "TimeMessageBody [createtime=" + createtime + "]";
    }
    
    
}

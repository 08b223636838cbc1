/*
 * Token response that adds expire, timestamp, token and md5 to the base envelope.
 */
package com.quavatro.ingkee.entity.account;

import com.quavatro.ingkee.entity.BaseModel;

public class UserAccountTokenModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public long expire;
    public long timestamp;
    public String token;
    public String md5;

    /**
     * Prints only these four fields, not dm_error or error_msg.
     */
    @Override
    public String toString() {
        return "UserAccountTokenModel [expire=" + expire + ", timestamp=" + timestamp + ", token=" + token + ", md5=" + md5 + "]";
    }
}

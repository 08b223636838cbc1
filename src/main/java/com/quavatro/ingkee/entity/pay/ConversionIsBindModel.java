/*
 * Response model that tells whether an account is bound.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

public class ConversionIsBindModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * Per the note, only bind 1 comes with account and image; toString prints all three whatever
     * the value.
     */
    public int bind; // 1已绑定，并且有参数account和image 0表示未绑定
    public String account;
    public String image;
    
    @Override
    public String toString() {
        return "ConversionIsBindModel [bind=" + bind + ", account=" + account + ", image=" + image
                + "]";
    }
}

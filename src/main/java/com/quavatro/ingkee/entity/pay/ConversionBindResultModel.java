/*
 * Response model with one boolean, next, returned after a bind request; toString prints only that
 * flag.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

public class ConversionBindResultModel extends BaseModel{

    private static final long serialVersionUID = 1L;
    public boolean next;
    
    @Override
    public String toString() {
        return "ConversionBindResultModel [next=" + next + "]";
    }
    
}

/*
 * Response model that holds a point amount and a money amount.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

public class ConversionMoneyModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int point;
    public int money;
    
    /**
     * Also prints dm_error and error_msg, which come from BaseModel rather than being declared
     * here.
     */
    @Override
    public String toString() {
        return "ConversionMoneyModel [point=" + point + ", money=" + money + ", dm_error="
                + dm_error + ", error_msg=" + error_msg + "]";
    }
}

/*
 * Response model for conversion figures: a point and money pair, plus today's money and a minimum
 * money value.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

public class ConversionRateModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public int point;
    public int money; 
    public int today_money;
    public int min_money;
    
    /**
     * Unlike ConversionMoneyModel, this leaves the inherited error fields out of the output.
     */
    @Override
    public String toString() {
        return "ConversionRateModel [point=" + point + ", money=" + money + ", today_money="
                + today_money + ", min_money=" + min_money + "]";
    }
}

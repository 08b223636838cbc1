/*
 * Serializable record of one conversion: money and point amounts, a description, a time value and
 * an order string.
 */
package com.quavatro.ingkee.entity.pay;

import java.io.Serializable;

public class ConversionHistoryModel implements Serializable {

    private static final long serialVersionUID = 1L;
    
    
    public int money;
    public int point;
    public String desc;
    public long time;
    public String order;
}

/*
 * Serializable option that ties a product id to a point amount and a gold amount.
 */
package com.quavatro.ingkee.entity.pay;

import java.io.Serializable;

public class ConversionPointModel implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public int product_id;
    public int point;
    public int gold;

}

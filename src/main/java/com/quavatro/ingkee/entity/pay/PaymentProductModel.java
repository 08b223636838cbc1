/*
 * Serializable holder for a product's name and description.
 */
package com.quavatro.ingkee.entity.pay;

import java.io.Serializable;

public class PaymentProductModel implements Serializable {
    public String desc;
    public String name;
}

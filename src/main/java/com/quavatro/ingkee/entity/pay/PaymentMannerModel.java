/*
 * Serializable holder for a payment manner's callback string.
 */
package com.quavatro.ingkee.entity.pay;

import java.io.Serializable;

public class PaymentMannerModel implements Serializable {
    public String callback;
}

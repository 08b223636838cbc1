/*
 * Pay-method entry with a name, a type and an isSelected flag that starts false.
 */
package com.quavatro.ingkee.entity.account;

import java.io.Serializable;

public class PaymethodInfo implements Serializable {
    public String paymethodName;
    public String paymethodType;
    public boolean isSelected = false;

}

/*
 * Response model wrapping the list of PaymentInfo options under payments.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

public class PaymentInfoListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public ArrayList<PaymentInfo> payments;

}

package com.quavatro.ingkee.entity.pay;

/**
 * Order created for a WeChat payment: the common order fields plus the values the WeChat pay
 * request is built from, passed on unchanged.
 */
public class WxPaymentCreateModel extends PaymentCreateModel {

    public String partnerid;
    public String noncestr;
    public String timestamp;
    public String sign;

    @Override
    public String toString() {
        return "WxPaymentCreateModel [order=" + order + ", prepayid=" + prepayid + ", partnerid=" + partnerid
                + ", noncestr=" + noncestr + ", timestamp=" + timestamp + "]";
    }
}

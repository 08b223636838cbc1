/*
 * Response model returned when an order is created: order id, price, product, payment manner, plus
 * data and prepayid strings.
 */
package com.quavatro.ingkee.entity.pay;

import com.quavatro.ingkee.entity.BaseModel;

import java.io.File;

/**
 * 订单创建请求返回信息
 */
public class PaymentCreateModel extends BaseModel {

    public PaymentMannerModel manner;
    public String order;
    public int price;
    public PaymentProductModel product;
    public String data;
    public String prepayid;

    /**
     * Puts File.separator, the platform's path separator, between fields; data and prepayid are
     * not printed.
     */
    @Override
    public String toString() {
        return "VipPaymentCreateModel [order=" + order + File.separator + ", price=" + price + File.separator
                + ", product=" + product + File.separator + ", manner=" + manner + "]";
    }
}

/*
 * Plain payment option with an id, gold, a paid amount, a count, a description and a pid.
 */
package com.quavatro.ingkee.entity.pay;

public class PaymentInfo {
    /**
     * These defaults make a fresh instance print zeros and empty strings rather than nulls; num
     * has no initialiser but still starts at 0.
     */
    public int            id        = 0;
    public int            gold      = 0;
    public int            pay_money = 0;
    public int            num;
    public String         desc      = "";
    public String         pid       = "";

    @Override
    public String toString() {
        return "PaymentInfo [id=" + id + ", gold=" + gold + ", pay_money=" + pay_money + ", num=" + num + ", desc="
                + desc + ", pid=" + pid + "]";
    }
}

/*
 * Handles payment requests: reading the pay area and its currency code, fetching the payment list,
 * triggering events, creating a payment for a charge and reporting a payment's status. The request
 * methods append the session key to a configured URL and send through HttpClientUtil;
 * getPaymentInfo and createPayment also add channel=0 to the URL. paymentStatusNotify encrypts the
 * order with an RSA public key from the app's assets and sends with its own handler that only
 * logs, so its caller gets no result. getCurrencyCode derives its value from getPayArea.
 */
package com.quavatro.ingkee.v1.core.logic.pay;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.RsaUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;

import java.security.PublicKey;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.Header;

/**
 * @功能描述 : 支付相关逻辑控制类
 */
public class PayCtrl {

    /**
     * 获取支付地区
     */
    public static String getPayArea() {
        // The area comes from a string resource, so it follows the app's resource configuration
        // rather than any server value.
        return StringUtils.getString(R.string.global_pay_area);
    }

    /**
     * 请求游戏币支付列表
     *
     * @param handler
     */
    public static void getPaymentInfo(TextHttpResponseHandler handler) {
        String url = AppUtils.appendSessionKey(ConfigUrl.PAYMENT_INFO.getUrl());

        // Appended with &, which relies on the URL already having a query part after
        // appendSessionKey; no RequestParams is used here.
        url = url + "&channel=0";// 渠道号

        InKeLog.logInfo("PayCtrl", "getPaymentInfo:url:" + url);

        HttpClientUtil.getWithDns(url, handler);
    }

    /**
     * 触发活动事件
     */
    public static void eventTrigger(TextHttpResponseHandler handler, int eventID, String md5) {
        String url = AppUtils.appendSessionKey(ConfigUrl.EVENT_TRIGGER.getUrl());

        InKeLog.logInfo("PayCtrl", "eventTrigger:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);

        params.addParam("event_id", eventID);
        // md5 is forwarded as given; it is not computed here.
        params.addParam("md5", md5);

        InKeLog.logInfo("PayCtrl", "eventTrigger:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * 根据chargeId创建支付
     */
    public static void createPayment(TextHttpResponseHandler handler, int chargeId, String manner, boolean needWxSign) {
        String url = AppUtils.appendSessionKey(ConfigUrl.PAYMENT_CREATE.getUrl());

        url = url + "&channel=0";
        InKeLog.logInfo("PayCtrl", "createPayment:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);

        params.addParam("charge_id", chargeId);
        params.addParam("manner", manner);

        // wx_sign is sent as the string 1 only when asked for; otherwise the key is left out of
        // the body rather than sent as 0.
        if (needWxSign) {
            params.addParam("wx_sign", "1");
        }

        InKeLog.logInfo("PayCtrl", "createPayment:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * 支付通知
     *
     * @param order
     * @param status
     * @param result
     */
    public static void paymentStatusNotify(String order, String status, String result) {
        String url = AppUtils.appendSessionKey(ConfigUrl.PAYMENT_STATUS_NOTIFY.getUrl());

        InKeLog.logInfo("PayCtrl", "paymentStatusNotify:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);

        // RSA加密order, 失败时使用原始order
        String resultOrderStr = order;
        try {
            // The key is read from the asset on every call; any exception from opening, loading or
            // encrypting leaves resultOrderStr as the plain order.
            PublicKey publicKey = RsaUtil.loadPublicKey(InKeApplication.getInstance().getResources().getAssets().open("rsa_paysuc_public_key.pem"));
            byte[] encryptByte = RsaUtil.encrypt(order.getBytes(), publicKey);
            // Hex.encodeHexString yields two hex characters per byte, so a 128-byte ciphertext
            // becomes a 256-character string.
            resultOrderStr = Hex.encodeHexString(encryptByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        InKeLog.logInfo("PayCtrl", "paymentStatusNotify:order:" + order + "resultOrderStr:" + resultOrderStr);
        params.addParam("order", resultOrderStr);
        // status is prefixed, so a status of paid is sent as status_paid.
        params.addParam("status", "status_" + status);
        params.addParam("result", result);

        InKeLog.logInfo("PayCtrl", "paymentStatusNotify:json:" + params.transParamsToJson());

        // This handler stands in for a caller callback: success and failure are only logged.
        TextHttpResponseHandler myhandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("PayCtrl", "paymentStatusNotify:onSuccess:responseString:" + responseString);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                InKeLog.logInfo("PayCtrl", "paymentStatusNotify:responseString:" + responseString + "throwable:" + throwable);

            }
        };
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), myhandler);
    }

    public static String getCurrencyCode() {
        String currencyCode = getPayArea();
        // Only us and cn are told apart; us and any other area, null included, give USD, while cn
        // gives CNY.
        if ("us".equals(currencyCode)) {
            currencyCode = "USD";
        } else if ("cn".equals(currencyCode)) {
            currencyCode = "CNY";
        } else {
            currencyCode = "USD";
        }
        return currencyCode;
    }

}

/*
 * Wraps the exchange endpoints: rate, history, item list and bind status are read with GET, while
 * token, balance, prop exchange, phone checks, voice codes and account binding are posted as JSON.
 * Each request method appends the session key to a configured URL, fills a new RequestParams, logs
 * it, and gives the reply to the caller's TextHttpResponseHandler. currentTimeSeconds and
 * randomNonce return long and int values that fit the timestamp and nonce parameters of
 * getConversionToken, getConversionMoney and conversionProp. No fields are kept, so calls share no
 * state.
 */
package com.quavatro.ingkee.v1.core.logic.pay;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

import java.util.Random;

public class ConversionCtrl {
    /**
     * 以秒为单位的当前系统时间(java的系统时间是毫秒为单位)
     */
    public static long currentTimeSeconds() {
        // Integer division truncates: 12,345 ms gives 12 s, so the result changes only once per
        // whole second.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * @param handler
     */
    public static void getConversionRate(TextHttpResponseHandler handler) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_RATE.getUrl());

        InKeLog.logInfo("ConversionCtrl", "getConversionRate:url:" + url);

        RequestParams params = new RequestParams(url);
        // No fields are added, so the URL sent is just the session-keyed endpoint.
        params.setMethod(0);

        InKeLog.logInfo("ConversionCtrl", "getConversionRate:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * @param handler
     * @param start
     * @param count
     */
    public static void getConversionHistory(TextHttpResponseHandler handler, int start, int count) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_HISTORY.getUrl());

        InKeLog.logInfo("ConversionCtrl", "getConversionHistory:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(0);

        // start and count are passed through without range checks.
        params.addParam("start", start);
        params.addParam("count", count);

        InKeLog.logInfo("ConversionCtrl", "getConversionHistory:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * @param handler
     * @param propId
     * @param nonce
     * @param timestamp
     * @param token
     */
    public static void conversionProp(TextHttpResponseHandler handler, int propId, int nonce, long timestamp,
                                      String token) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_PROP.getUrl());

        InKeLog.logInfo("ConversionCtrl", "conversionProp:url:" + url);

        RequestParams params = new RequestParams(url);
        // token is posted under the key secret, the same key the other signed calls use for their
        // secret argument.
        params.setMethod(1);

        params.addParam("product_id", propId);
        params.addParam("nonce", nonce);
        // timestamp is added as a long; nonce and timestamp are not produced here, so the caller
        // chooses their values.
        params.addParam("timestamp", timestamp);
        params.addParam("secret", token);

        InKeLog.logInfo("ConversionCtrl", "conversionProp:json:" + params.transParamsToJson());

        // transParamsToJson runs twice, once for the log and once for the body, and both see the
        // same fields since nothing is added in between.
        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * @param handler
     * @param nonce
     * @param timestamp
     * @param secret
     */
    public static void getConversionToken(TextHttpResponseHandler handler, int nonce, long timestamp, String secret) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_TOKEN.getUrl());

        InKeLog.logInfo("ConversionCtrl", "getConversionToken:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);

        // Only the nonce, timestamp and secret triple is posted; no item or phone field is added.
        params.addParam("nonce", nonce);
        params.addParam("timestamp", timestamp);
        params.addParam("secret", secret);

        InKeLog.logInfo("ConversionCtrl", "getConversionToken:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * @param handler
     * @param phone
     */
    public static void conversionIsPhoneBind(TextHttpResponseHandler handler, String phone) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_IS_PHONE_BIND.getUrl());

        InKeLog.logInfo("ConversionCtrl", "conversionIsPhoneBind:url:" + url);

        RequestParams params = new RequestParams(url);
        // The phone check uses POST, so the number travels in the JSON body rather than on the
        // URL.
        params.setMethod(1);

        params.addParam("phone", phone);

        InKeLog.logInfo("ConversionCtrl", "conversionIsPhoneBind:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * 提交手机语音验证码请求
     *
     * @param handler
     * @param phone
     * @param region
     * @param secret
     */
    public static void conversionPhoneVoiceCode(TextHttpResponseHandler handler, String phone, String region,
                                                String secret) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_VOICE_CODE.getUrl());

        InKeLog.logInfo("ConversionCtrl", "conversionPhoneVoiceCode:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);

        params.addParam("phone", phone);
        // region and secret are forwarded as strings with no format check.
        params.addParam("region", region);
        params.addParam("secret", secret);

        InKeLog.logInfo("ConversionCtrl", "conversionPhoneVoiceCode:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * 微信绑定
     *
     * @param handler
     * @param unionID
     * @param name
     * @param bu
     * @param secret
     */
    public static void conversionBindWechat(TextHttpResponseHandler handler, String unionID, String name, String bu,
                                            String secret) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_BIND.getUrl());

        InKeLog.logInfo("ConversionCtrl", "conversionBindWechat:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);

        // Wire keys differ from the parameter names: unionID is sent as unionid and bu as image.
        params.addParam("unionid", unionID);
        params.addParam("name", name);
        params.addParam("image", bu);
        params.addParam("secret", secret);

        InKeLog.logInfo("ConversionCtrl", "conversionBindWechat:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * 获取0-9999的随机数
     */
    public static int randomNonce() {
        // A fresh Random is made on each call; nextInt(10000) returns 0 through 9999 inclusive, so
        // 10000 itself never appears.
        Random rand = new Random();
        int i = rand.nextInt(10000);

        return i;
    }

    /**
     * 用户是否已绑定
     *
     * @param handler
     */
    public static void getConversionIsBind(TextHttpResponseHandler handler) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_IS_BIND.getUrl());

        InKeLog.logInfo("ConversionCtrl", "getConversionIsBind:url:" + url);

        RequestParams params = new RequestParams(url);
        // Reads the bind status with nothing in the request besides the session key.
        params.setMethod(0);

        InKeLog.logInfo("ConversionCtrl", "getConversionIsBind:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

    /**
     * 获取用户余额
     *
     * @param handler
     * @param nonce
     * @param timestamp
     * @param secret
     */
    public static void getConversionMoney(TextHttpResponseHandler handler, int nonce, long timestamp, String secret) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_MONEY.getUrl());

        InKeLog.logInfo("ConversionCtrl", "getConversionMoney:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);

        // Same nonce, timestamp and secret body as getConversionToken, posted to the balance
        // endpoint instead.
        params.addParam("nonce", nonce);
        params.addParam("timestamp", timestamp);
        params.addParam("secret", secret);

        InKeLog.logInfo("ConversionCtrl", "getConversionMoney:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * 绑定手机号
     *
     * @param handler
     * @param reqId
     * @param phone
     * @param code
     * @param secret
     */
    public static void conversionBindPhone(TextHttpResponseHandler handler, String reqId, String phone, String code,
                                           String secret) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_BIND_PHONE.getUrl());

        InKeLog.logInfo("ConversionCtrl", "conversionBindPhone:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);

        // reqId is sent as request_id, while phone and code are sent as given.
        params.addParam("phone", phone);
        params.addParam("request_id", reqId);
        params.addParam("code", code);
        params.addParam("secret", secret);

        InKeLog.logInfo("ConversionCtrl", "conversionBindPhone:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }

    /**
     * 获取兑换列表
     *
     * @param handler
     */
    public static void getConversionList(TextHttpResponseHandler handler) {
        String url = AppUtils.appendSessionKey(ConfigUrl.CONVERSION_LIST.getUrl());

        InKeLog.logInfo("ConversionCtrl", "getConversionList:url:" + url);

        RequestParams params = new RequestParams(url);
        // As in getConversionRate, only the session key is in the URL.
        params.setMethod(0);

        InKeLog.logInfo("ConversionCtrl", "getConversionList:realurl:" + params.getUrl());

        HttpClientUtil.getWithDns(params.getUrl(), handler);
    }

}

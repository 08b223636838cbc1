/*
 * Sends a gift inside a personal message by posting the message id, message type, product id and
 * repeat count as JSON to the session-keyed endpoint, with the reply going to the caller's
 * handler.
 */
package com.quavatro.ingkee.v1.core.logic.message;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;

/**
 * @功能描述 : 个人消息独立
 */
public class MessageCtrl {
    /**
     * 在消息中送礼物
     * @param handler
     * @param msgid
     * @param msgtype
     * @param productid
     * @param repeat
     */
    public static void sendGift(TextHttpResponseHandler handler, int msgid, int msgtype, int productid, int repeat) {
        String url = AppUtils.appendSessionKey(ConfigUrl.MESSAGE_SEND_GIFT.getUrl());

        InKeLog.logInfo("MessageCtrl", "sendGift:url:" + url);

        RequestParams params = new RequestParams(url);
        params.setMethod(1);
        // Wire keys differ from the parameter names: msgid becomes id, msgtype becomes type and
        // productid becomes gift_id; repeat is sent unchanged and unchecked.
        params.addParam("id", msgid);
        params.addParam("type", msgtype);
        params.addParam("gift_id", productid);
        params.addParam("repeat", repeat);

        InKeLog.logInfo("MessageCtrl", "sendGift:json:" + params.transParamsToJson());

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), handler);
    }
}

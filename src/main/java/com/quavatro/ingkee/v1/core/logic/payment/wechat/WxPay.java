/*
 * Sends a WeChat payment request built from an order model the server has already created.
 * getInstance returns one shared instance, but it rebuilds the static API handle from the given
 * context on every call, so pay must follow a getInstance call. pay first checks that the
 * installed WeChat supports payment. It then registers the app id, builds a PayReq through
 * genPayReq and hands it to the SDK.
 */
package com.quavatro.ingkee.v1.core.logic.payment.wechat;

import android.content.Context;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.WxPaymentCreateModel;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付
 */
public class WxPay {

	private static IWXAPI api;
	private static WxPay instance = null;

	/**
	 * Lazily creates the single instance without locking. The api field is overwritten on each
	 * call, so the most recently passed context is the one in use.
	 */
	public static WxPay getInstance(Context context) {
		if (instance == null) {
			instance = new WxPay();
		}
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		return instance;
	}

	/**
	 * 微信支付
	 */
	public void pay(WxPaymentCreateModel model) {
		InKeLog.logInfo("WXPayV3", "wxPay:orderId:" + "prepayid:"
				+ model.prepayid + "noncestr:" + model.noncestr + "timestamp:"
				+ model.timestamp + "sign:" + model.sign + "partnerid"
				+ model.partnerid);

		// When the installed WeChat reports an API level below this threshold, the user sees a
		// toast and no request is sent.
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		if (!isPaySupported) {
			ToastHelper.show(StringUtils.getString(R.string.charge_weixin_unsupported));
			return;
		}
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 发起第三方支付
		PayReq payReq = genPayReq(model);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.sendReq(payReq);
	}

	/**
	 * 获取App支付请求的request参数。
	 * 
	 * @return PayReq
	 */
	private PayReq genPayReq(WxPaymentCreateModel model) {
		// Copies the prepay id, nonce and timestamp from the model, and fixes package to
		// "Sign=WXPay". The signature is taken unchanged from the model, and signParams is only
		// logged, not used to compute anything.
		PayReq payReq = new PayReq();
		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
		payReq.prepayId = model.prepayid;
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = model.noncestr;
		payReq.timeStamp = model.timestamp;
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
		payReq.sign = model.sign;
		InKeLog.logInfo("WXPayV3", "genPayReq:payReq.sign:" + payReq.sign
				+ "model.sign:" + model.sign);
		InKeLog.logInfo("WXPayV3",
				"genPayReq:signParams.toString():" + signParams.toString());
		return payReq;
	}
}

/*
 * Drives a WeChat top-up from the charge item the user picked to the WeChat SDK call. pay checks
 * that WeChat is installed and supports payment, keeps the amount and charge id in fields, and
 * asks PayCtrl to create an order with payCreateListener as the callback. The listener shows a
 * loading dialog and parses the server reply. Each failure path logs a payment event, shows a
 * toast and dismisses the dialog. On success it stores the order id, reports to TalkingData and
 * passes the model to WxPay. payMoney and chargeId are shared between pay and the listener, so
 * they hold values from the latest pay call.
 */
package com.quavatro.ingkee.v1.core.logic.payment.wechat;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.PaymentInfo;
import com.quavatro.ingkee.entity.pay.WxPaymentCreateModel;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.pay.PayCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;
import com.quavatro.ingkee.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 微信支付的控制器
 * 
 */
public class WxPayController {
	private Activity activity;
	private IWXAPI api;
	/**
	 * Amount from the last PaymentInfo passed to pay, read by the listener when it reports the
	 * order to TalkingData.
	 */
	private int payMoney;
	/**
	 * Set only after both WeChat checks in pay pass. It is used to build the charged_ id in
	 * success and server-error logs.
	 */
	private int chargeId;

	/**
	 * Builds a separate API handle from the activity, used here only for the install and support
	 * checks.
	 */
	public WxPayController(Activity activity) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
	}

	// 微信支付创建订单请求的监听器
	private TextHttpResponseHandler payCreateListener = new TextHttpResponseHandler() {
		// Created in onStart. Dismissed on every onSuccess path and in onFailure.
		private LoadingDialog loadingDialog = null;

		@Override
		public void onStart() {
			InKeLog.logInfo("WxPayCtrl", "payCreateListener:onStart");
			if (activity == null)
				return;
			// No dialog is created when the controller has no activity. In that case loadingDialog
			// stays null on the later dismiss calls.
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			InKeLog.logInfo("WxPayCtrl", "payCreateListener:onSuccess:"
					+ "responseString:" + responseString);
			WxPaymentCreateModel model = GsonHelper.fromJson(responseString,
					WxPaymentCreateModel.class);
			InKeLog.logInfo("WxPayCtrl", "payCreateListener:model:" + model);
			// A reply that yields no model is logged with no charge id and status_999, then the
			// user gets the generic failure toast.
			if (model == null) {
				InKeLog.logInfo("WxPayCtrl", "payCreateListener:请求失败:model:"
						+ model);
				logPay(null, "local_err_json_parse_null",
						"status_999",
						"payWechatFailed");
				ToastHelper.show(StringUtils.getString(R.string.charge_pay_failure));
				AppUtils.dismissDialog(loadingDialog);
				return;
			}
			// A nonzero dm_error means the server refused the order. The server's error_msg is
			// folded into the event's errmsg, for example svr_err_ followed by the message text.
			if (model.dm_error != 0) {
				InKeLog.logInfo("WxPayCtrl", "payCreateListener:请求失败");
				logPay("charged_" + chargeId,
						"svr_err_" + model.error_msg,
						"status_999",
						"payWechatFailed");
				// Codes 2008 and 604 show the server's own message. 604 also logs the user out and
				// opens the login screen. Every other code shows the generic failure text.
				if (model.dm_error == 2008) {
					ToastHelper.show(model.error_msg);
				} else if (model.dm_error == 604) {
					ToastHelper.show(model.error_msg);
					UserManager.getInstance().logout();
					Navigator.openLogin(activity, false);

				} else {
					ToastHelper.show(StringUtils.getString(R.string.charge_pay_failure));
				}
				AppUtils.dismissDialog(loadingDialog);
				return;
			}
			// dm_error is 0 on this path, so the status logged is always "status_0" under the
			// payCreate label.
			logPay("charged_" + chargeId, model.error_msg,
					"status_" + model.dm_error,
					"payCreate");
			InKeLog.logInfo("WxPayCtrl", "payCreateListener:onResult:model:"
					+ model + "mContext:" + activity);
			// The dialog is closed before WeChat is launched, so it does not stay over the payment
			// screen.
			AppUtils.dismissDialog(loadingDialog);
			InKeLog.logInfo("WxPayCtrl", "payCreateListener:onResult:orderId:"
					+ model.order);
			// The order id is placed in a static field of WXPayEntryActivity before the SDK
			// request is sent.
			WXPayEntryActivity.currentOrderId = model.order;

			// Catches every Throwable so that a failure in the analytics call cannot stop the
			// payment from starting.
			try {
				TalkingDataAppCpa.onPay(UserManager.getInstance().getUid()
						+ "", model.order, payMoney, PayCtrl.getCurrencyCode(),
						"weixin");
			} catch (Throwable e) {
				e.printStackTrace();
			}

			InKeLog.logInfo("WxPayCtrl", "开始支付");
			WxPay.getInstance(activity).pay(model);

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			InKeLog.logInfo("WxPayCtrl", "payCreateListener:responseString:"
					+ responseString + "throwable:" + throwable);

			// A failure with no throwable is not logged, but the user still gets the toast. Any
			// exception type not listed keeps the default, so an IOException is logged as
			// svr_err_socket_timeout.
			if (throwable != null) {
				String status = "svr_err_socket_timeout";
				if (throwable instanceof NetworkErrorException) {
					status = "svr_err_no_net";
				} else if (throwable instanceof SocketTimeoutException) {
					status = "svr_err_socket_timeout";
				} else if (throwable instanceof ConnectTimeoutException) {
					status = "svr_err_connection_timeout";
				}
				logPay(null, status, "status_999",
						"payWechatFailed");
			}
			ToastHelper.show(StringUtils.getString(R.string.charge_pay_failure));
			AppUtils.dismissDialog(loadingDialog);
		}
	};

	/**
	 * log
	 * 
	 */
	private void logPay(String charge_id, String errmsg, String status,
			String label) {

		InKeLog.logInfo("WxPayCtrl", "logPay:charge_id:" + charge_id
				+ "errmsg:" + errmsg + "status:" + status + "label:" + label);

		// Every event records the connection type. charge_id is added only when it is non-empty,
		// so the null passed by local failures leaves it out.
		Map<String, String> map = new HashMap<String, String>();
		map.put("conn", NetworkUtil.getConnType());
		if (!TextUtils.isEmpty(charge_id)) {
			map.put("charge_id", charge_id);
		}
		map.put("errmsg", errmsg);
		map.put("status", status);
		ServiceLogProxy.trackEventWithParams(activity,
				"payment", label, map);
	}

	/**
	 * 充值支付
	 */
	public void pay(PaymentInfo item) {
		InKeLog.logInfo("WxPayCtrl", "微信是否安装:isWXAppInstalled:"
				+ api.isWXAppInstalled());
		if (!api.isWXAppInstalled()) {
			ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
			logPay(null, "local_err_wechat_not_install",
					"status_999",
					"payWechatFailed");
			return;
		}
		// payMoney is updated before the support check, so it changes even when that check then
		// rejects the payment.
		payMoney = item.pay_money;
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		InKeLog.logInfo("WxPayCtrl", "微信没有安装:isPaySupported:"
				+ isPaySupported);
		if (!isPaySupported) {
			ToastHelper.show(StringUtils.getString(R.string.charge_unsupport_choose_another_paymethod));
			logPay(null, "local_err_wechat_not_supported",
					"status_999",
					"payWechatFailed");
			return;
		}
		chargeId = item.id;
		// The order request is asynchronous. Everything after this point happens in
		// payCreateListener.
		PayCtrl.createPayment(payCreateListener, item.id, "weixin",
				true);
	}
}

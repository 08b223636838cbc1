/*
 * Starts an Alipay charge in two stages: startPay stores the activity, charge id and amount, then
 * asks PayCtrl to create a payment order on the server, with payCreateListener as the callback. On
 * success the listener reports the order to TalkingData, stores the server order id in the static
 * PayResultHandler.orderId and runs the Alipay PayTask on a background thread. The SDK's result
 * string is posted as message 1 to resultHandler, which finishes the flow. Failures at the server
 * stage are logged through logPay and shown as toasts. startPay must run before the listener
 * fires, because the listener reads activity, chargeId and payMoney from the controller.
 */
package com.quavatro.ingkee.v1.core.logic.payment;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.PaymentCreateModel;
import com.quavatro.ingkee.entity.pay.PaymentInfo;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.pay.PayCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class AliPayController {
    private Activity activity;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds this controller; the payment thread in startAlipay relies on it to get the SDK
     * result back to that thread.
     */
    private PayResultHandler resultHandler = new PayResultHandler();
    /**
     * chargeId and payMoney are copied from the PaymentInfo in startPay and read later by the
     * listener for logging, for the local order id and for the TalkingData amount.
     */
    private int chargeId;
    private int payMoney;
    /**
     * A single listener is kept for the controller's lifetime, and each onStart replaces
     * loadingDialog with a new dialog.
     */
    private TextHttpResponseHandler payCreateListener = new TextHttpResponseHandler() {
        private LoadingDialog loadingDialog = null;

        // start of the request
        @Override
        public void onStart() {
            InKeLog.logInfo("AliPayCtrl", "payCreateListener:onStart");
            // Without an activity no dialog can be built, so loadingDialog keeps its last value
            // and the request still goes ahead.
            if (AliPayController.this.activity == null) {
                return;
            }
            this.loadingDialog = new LoadingDialog(AliPayController.this.activity);
            // A failure to show the dialog is only printed, so the request continues without it.
            try {
                this.loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // request succeeded
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("AliPayCtrl", "payCreateListener:onSuccess:responseString:" + responseString);
            // The dialog is dismissed before parsing, so every outcome below, including a null
            // parse, leaves no spinner on screen.
            AppUtils.dismissDialog(this.loadingDialog);
            PaymentCreateModel model = GsonHelper.fromJson(responseString, PaymentCreateModel.class);
            // A null model means the body could not be parsed into PaymentCreateModel; it is
            // logged with the fixed status_999 code.
            if (model == null) {
                InKeLog.logInfo("AliPayCtrl", "payCreateListener:请求失败:model:" + model);
                AliPayController.this.logPay(null, "local_err_json_parse_null", "status_999", "payAlipayFailed");
                ToastHelper.show(StringUtils.getString(R.string.charge_pay_failure, new Object[0]));
            } else if (model.dm_error == 0) {
                AliPayController.this.logPay("charged_" + AliPayController.this.chargeId, model.error_msg, "status_" + model.dm_error, "payCreate");
                InKeLog.logInfo("AliPayCtrl", "payCreateListener:onResult:model:" + model + "mContext:" + AliPayController.this.activity);
                // An empty data field leaves nothing to hand to the Alipay SDK, so the flow stops
                // here.
                if (TextUtils.isEmpty(model.data)) {
                    AliPayController.this.logPay(null, "local_err_json_parse_null", "status_999", "payAlipayFailed");
                    ToastHelper.show(StringUtils.getString(R.string.charge_pay_failure, new Object[0]));
                    return;
                }
                // Joins charge id, current millis and user id with no separators; for example,
                // charge 12, time 1000 and uid 7 give "1210007".
                String orderId = String.valueOf(AliPayController.this.chargeId) + System.currentTimeMillis() + String.valueOf(UserManager.getInstance().getUid());
                InKeLog.logInfo("AliPayCtrl", "payCreateListener:onResult:orderId:" + orderId);
                // This locally built id is only what WelriTix onPay receives.
                PayResultHandler.orderId = orderId;
                // TalkingData errors are caught as Throwable so that analytics cannot stop the
                // payment.
                try {
                    TalkingDataAppCpa.onPay(String.valueOf(UserManager.getInstance().getUid()), orderId, AliPayController.this.payMoney, PayCtrl.getCurrencyCode(), "alipay");
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // Replaced with the server's order id before the SDK runs; PayResultHandler reads
                // this static field when the result arrives, so the success notify uses the server
                // order.
                PayResultHandler.orderId = model.order;
                startAlipay(model.data);
            } else {
                InKeLog.logInfo("AliPayCtrl", "payCreateListener:请求失败");
                AliPayController.this.logPay(null, "local_err_json_parse_null", "status_999", "payAlipayFailed");
                if (model.dm_error == 2008) {
                    ToastHelper.show(model.error_msg);
                } else if (model.dm_error == 604) {
                    ToastHelper.show(model.error_msg);
                    UserManager.getInstance().logout();
                    Navigator.openLogin(AliPayController.this.activity, false);
                } else {
                    ToastHelper.show(StringUtils.getString(R.string.charge_pay_failure, new Object[0]));
                }
            }
        }

        // request failed
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("AliPayCtrl", "payCreateListener:responseString:" + responseString + "throwable:" + throwable);
            // With no throwable nothing is logged and only the toast is shown; a throwable type
            // not listed keeps the default svr_err_socket_timeout label.
            if (throwable != null) {
                String logStr = "svr_err_socket_timeout";
                if (throwable instanceof NetworkErrorException) {
                    logStr = "svr_err_no_net";
                } else if (throwable instanceof SocketTimeoutException) {
                    logStr = "svr_err_socket_timeout";
                } else if (throwable instanceof ConnectTimeoutException) {
                    logStr = "svr_err_connection_timeout";
                }
                AliPayController.this.logPay(null, logStr, "status_999", "payAlipayFailed");
            }
            ToastHelper.show(StringUtils.getString(R.string.charge_pay_failure, new Object[0]));
            AppUtils.dismissDialog(this.loadingDialog);
        }

        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs off the calling
        // thread; its result goes out as message what=1, the case PayResultHandler handles.
        private void startAlipay(final String payInfo) {
            InKeLog.logInfo("AliPayCtrl", "pay:payInfo:" + payInfo);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = new PayTask(AliPayController.this.activity).pay(payInfo);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    AliPayController.this.resultHandler.sendMessage(msg);
                }
            }).start();
        }
    };

    /**
     * Stores the state the listener reads later, then issues the create-payment request; the
     * "alipay" channel and the false flag are passed to PayCtrl as they are.
     */
    public void startPay(Activity context, PaymentInfo p) {
        this.activity = context;
        this.chargeId = p.id;
        this.payMoney = p.pay_money;
        PayCtrl.createPayment(this.payCreateListener, p.id, "alipay", false);
    }

    /**
     * chargeId is added only when non-empty, so failure events, which pass null, carry no
     * charge_id; the connection type is always included.
     */
    private void logPay(String chargeId, String errmsg, String status, String label) {
        InKeLog.logInfo("AliPayCtrl", "logPay:charge_id:" + chargeId + "errmsg:" + errmsg + "status:" + status + "label:" + label);
        Map<String, String> logInfo = new HashMap<>();
        logInfo.put("conn", NetworkUtil.getConnectionType());
        if (!TextUtils.isEmpty(chargeId)) {
            logInfo.put("charge_id", chargeId);
        }
        logInfo.put("errmsg", errmsg);
        logInfo.put("status", status);
        ServiceLogProxy.trackEventWithParams(this.activity, "payment", label, logInfo);
    }
}

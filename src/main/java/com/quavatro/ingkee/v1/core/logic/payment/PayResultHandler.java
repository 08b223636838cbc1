/*
 * Receives the Alipay SDK result on the handler's thread, parses it with PayResult and acts on its
 * resultStatus. Status 9000 reports a paid order to TalkingData and notifies the server through
 * PayCtrl.paymentStatusNotify, using the static orderId that AliPayController sets to the server
 * order before starting the SDK. Every other listed status shows a toast and logs a
 * payAlipayFailed event through logPayError, except 6001, which logs a payCancel event instead.
 * After a result is handled without throwing, two MessageCenter events are dispatched.
 */
package com.quavatro.ingkee.v1.core.logic.payment;

import android.os.Handler;
import android.os.Message;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.pay.PayCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;
import java.util.Map;

public class PayResultHandler extends Handler {
    /**
     * Static field set by AliPayController before each payment; only the last value written is
     * kept, so it holds the order of the most recently started payment.
     */
    public static String orderId;

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // Only what=1, the value AliPayController posts, is handled here; other messages
                // go straight to the base Handler.
                case 1:
                    // result string returned by the Alipay SDK
                    try {
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        InKeLog.logInfo("PayResultHandler", "tradeStatus:" + resultStatus + "payResult:" + payResult.toString());
                        // If getResultStatus returns null, equals throws; the inner catch then
                        // shows the system-error toast and skips the dispatches below.
                        if (resultStatus.equals("9000")) {
                            InKeLog.logInfo("PayResultHandler", "userid:" + UserManager.getInstance().getUid() + "orderId:" + orderId + "currencyType:" + PayCtrl.getCurrencyCode());
                            try {
                                // Passes the fixed amount 1 and the alipay channel; any Throwable
                                // from TalkingData is printed, so the server notify still runs.
                                TalkingDataAppCpa.onOrderPaySucc(String.valueOf(UserManager.getInstance().getUid()), orderId, 1, PayCtrl.getCurrencyCode(), "alipay");
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                            // String.valueOf turns a null orderId into the text "null" rather than
                            // throwing.
                            PayCtrl.paymentStatusNotify(String.valueOf(orderId), "9000", payResult.getResult());
                        } else {
                            InKeLog.logInfo("PayResultHandler", "tradeStatus:" + resultStatus);
                            // A status not matched below, such as an unknown code, gets no toast
                            // and no log but still reaches the dispatches.
                            if ("4000".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_alipay_pay_failure, new Object[0]));
                                logPayError("sdk_err_system");
                            } else if ("4001".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_data_format_err, new Object[0]));
                                logPayError("sdk_err_data_format");
                            } else if ("4003".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_useraccount_freezed, new Object[0]));
                                logPayError("sdk_err_useraccount_freezed");
                            } else if ("4004".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_user_unbinded, new Object[0]));
                                logPayError("sdk_err_user_unbinded");
                            } else if ("4005".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_user_notbind_binderr, new Object[0]));
                                logPayError("sdk_err_user_notbind_binderr");
                            } else if ("4006".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_order_pay_failure, new Object[0]));
                                logPayError("sdk_err_order_pay_failure");
                            } else if ("4010".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_rebind_account, new Object[0]));
                                logPayError("sdk_err_rebind_account");
                            } else if ("6000".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_alipay_service_updating, new Object[0]));
                                logPayError("sdk_err_alipay_service_updating");
                            } else if ("6001".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_user_cancel_pay, new Object[0]));
                                Map<String, String> cancel = new HashMap<>();
                                cancel.put("conn", NetworkUtil.getConnectionType());
                                ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(), "payment", "payCancel", cancel);
                            } else if ("6002".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_alipay_pay_failure, new Object[0]));
                                logPayError("sdk_err_network_connection");
                            } else if ("8000".equals(resultStatus)) {
                                ToastHelper.show(StringUtils.getString(R.string.charge_alipay_confirming, new Object[0]));
                                logPayError("sdk_err_alipay_confirming");
                            }
                        }
                        // Dispatched for success and every failure status alike, but skipped if
                        // parsing or any call above throws.
                        MessageCenter.getInstance().dispatch(3022, 0, 0, null);
                        MessageCenter.getInstance().dispatch(80071, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.show(StringUtils.getString(R.string.charge_system_err, new Object[0]));
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    return;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Reached after case 1 breaks and also after the outer catch, so the base handler runs
        // once per message; the default branch calls it itself and returns early.
        super.handleMessage(msg);
    }

    /**
     * Every SDK failure is logged under the same payAlipayFailed label and status_999, told apart
     * only by errmsg; it uses the application instance because this handler holds no activity.
     */
    private void logPayError(String errmsg) {
        InKeLog.logInfo("PayResultHandler", "logPayError:errmsg:" + errmsg);
        Map<String, String> fail = new HashMap<>();
        fail.put("conn", NetworkUtil.getConnectionType());
        fail.put("status", "status_999");
        fail.put("errmsg", errmsg);
        ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(), "payment", "payAlipayFailed", fail);
    }
}

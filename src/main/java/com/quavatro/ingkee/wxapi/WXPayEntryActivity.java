/*
 * Receives payment results from the WeChat SDK. onCreate builds an IWXAPI without registering it
 * and routes the launching intent, and onNewIntent routes later ones. onResp acts only on type 5:
 * errCode 0 reports the order in currentOrderId as paid to analytics, PayCtrl and MessageCenter,
 * -2 is handled as a cancel, and other codes are tracked as failures with an error tag; the
 * activity then finishes.
 */
package com.quavatro.ingkee.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.pay.PayCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Shared across instances and read only on success; whatever value it holds at that moment,
     * empty at first, is the order reported as paid.
     */
    public static String currentOrderId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests are ignored; only responses drive this activity.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        InKeLog.logInfo("WXPayEntryActivity", "onResp:resp:" + resp);
        if (resp.getType() == 5) {

            if (resp.errCode == 0) {
                // The analytics call sits in a Throwable catch so a failure there cannot stop the
                // status notify, toast and notifications that follow.
                try {
                    TalkingDataAppCpa.onOrderPaySucc(String.valueOf(UserManager.getInstance().getUid()), currentOrderId, 1,
                            PayCtrl.getCurrencyCode(), "weixin");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Notifies payment status "0" for the current order, then MessageCenter codes 3022
                // and 80071 are posted.
                PayCtrl.paymentStatusNotify(String.valueOf(currentOrderId), String.valueOf(0), "");
                ToastHelper.show(StringUtils.getString(R.string.charge_success, new Object[0]));
                MessageCenter.getInstance().onHttpSuccess(3022, 0, 0, null);
                MessageCenter.getInstance().onHttpSuccess(80071, 0, 0, null);
                InKeLog.logInfo("WXPayEntryActivity", "userid:" + UserManager.getInstance().getUid() + "currentOrderId:" + currentOrderId
                        + "currencyType:" + PayCtrl.getCurrencyCode());
            } else if (resp.errCode == -2) {
                ToastHelper.show(StringUtils.getString(R.string.charge_user_cancel_pay, new Object[0]));

                HashMap data = new HashMap();
                data.put("conn", NetworkUtil.getNetworkType());
                ServiceLogProxy.trackEventWithParams(this, "payment", "payCancel", data);
            } else {
                ToastHelper.show(StringUtils.getString(R.string.charge_failure_retry, new Object[0]));

                // Each failure is tracked as payWechatFailed with status_999 and the network type;
                // errmsg names the SDK error code, and unlisted codes share the sdk_err_unsupport
                // tag with ERR_UNSUPPORT, so the two look the same in the log.
                HashMap data = new HashMap();
                data.put("conn", NetworkUtil.getNetworkType());
                data.put("status", "status_999");
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_COMM:
                        data.put("errmsg", "sdk_err_comm");
                        InKeLog.logInfo("WXPayEntryActivity", "sdk_err_comm");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        data.put("errmsg", "sdk_err_auth_denied");
                        InKeLog.logInfo("WXPayEntryActivity", "sdk_err_auth_denied");
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        data.put("errmsg", "sdk_err_sent_failed");
                        InKeLog.logInfo("WXPayEntryActivity", "sdk_err_sent_failed");
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        data.put("errmsg", "sdk_err_unsupport");
                        InKeLog.logInfo("WXPayEntryActivity", "sdk_err_unsupport");
                        break;
                    default:
                        data.put("errmsg", "sdk_err_unsupport");
                        InKeLog.logInfo("WXPayEntryActivity", "sdk_err_unsupport");
                }
                ServiceLogProxy.trackEventWithParams(this, "payment", "payWechatFailed", data);
            }
        }
        // Runs for every response, including types other than 5, so no result leaves the activity
        // open.
        finish();
    }
}

/*
 * Entry activity for WeChat SDK callbacks about login and sharing. onCreate builds and registers
 * the IWXAPI, passes the launching intent to handleIntent, which routes it to onReq or onResp, and
 * then finishes; onNewIntent repeats the routing for later intents. onResp sends an authorization
 * bundle on to WeixinAccount for a token, and turns every other response's error code into a toast
 * plus a MessageCenter notification under code 50000.
 */
package com.quavatro.ingkee.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.core.logic.weixin.WeixinAccount;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    /**
     * Turns message 1 into the success notification; the ERR_OK branch of onResp posts through
     * this handler, while the other outcomes call MessageCenter directly.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: // 分享成功
                    MessageCenter.getInstance().onHttpSuccess(50000, 1, 0, "分享成功");
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        api.handleIntent(getIntent(), this);

        finish();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is routed, so later
        // getIntent calls do not return the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        InKeLog.logInfo("WXEntryActivity", "onReq:req:" + req);
        Bundle b = new Bundle();

        // req is filled from an empty bundle and then written into b1; both bundles are only
        // logged.
        req.fromBundle(b);
        InKeLog.logInfo("WXEntryActivity", "onreq:fromBundle:" + b);
        Bundle b1 = new Bundle();
        req.toBundle(b1);

        InKeLog.logInfo("WXEntryActivity", "onreq:toBundle:" + b1);
        // Only type 5 closes the activity from here; every other request is just logged.
        switch (req.getType()) {
            case 5:
                InKeLog.logInfo("WXEntryActivity", "onreq:req:" + req);

                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        InKeLog.logInfo("WXEntryActivity", "onresp:resp:" + resp);
        switch (resp.getType()) {

            case 1: // 认证
                InKeLog.logInfo("WXEntryActivity", "onresp::COMMAND_SENDAUTH::resp.errCode" + resp.errCode);
                // Only ERR_OK acts: the response is copied into a bundle and passed to
                // WeixinAccount to request an access token, while denial, unsupported and any
                // other code are ignored.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: // 认证成功
                        Bundle b = new Bundle();
                        resp.toBundle(b);
                        WeixinAccount.getInstance(this).requestAccessToken(b);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                    default:
                        break;
                }
                break;
            // Types 3, 4 and 5 close the activity; type 1 and unlisted types do not finish here.
            case 3:
            case 4:
                finish();
                break;
            case 5:
                if (resp.errCode == 0) {
                }
                finish();
                break;

        }

        // Every response whose type is not 1, unlisted types included, is reported by error code:
        // ERR_OK gives a success toast and message 1, user cancel notifies with 2, auth denial
        // with 3, and ERR_COMM or any other code with 4.
        if (resp.getType() != 1) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastHelper.show(StringUtils.getString(R.string.share_success, new Object[0]));
                    handler.sendEmptyMessage(1);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastHelper.show(StringUtils.getString(R.string.share_cancel, new Object[0]));
                    MessageCenter.getInstance().onHttpSuccess(50000, 2, 0, "用户取消分享");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastHelper.show(StringUtils.getString(R.string.share_fail_auth, new Object[0]));
                    MessageCenter.getInstance().onHttpSuccess(50000, 3, 0, "微信认证失败");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                default:
                    ToastHelper.show(StringUtils.getString(R.string.share_fail_unknown, new Object[0]));
                    MessageCenter.getInstance().onHttpSuccess(50000, 4, 0, "未知错误");
                    break;

            }
        }
    }


}

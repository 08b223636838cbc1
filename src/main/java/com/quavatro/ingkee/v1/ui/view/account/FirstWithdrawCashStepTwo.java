/*
 * Binds the user's WeChat account for the first withdrawal through a chain of callbacks: the
 * button starts a WeChat sign-in, message 3020 delivers the WeChat user to wechatUserListener,
 * which posts the bind; bindListener then either moves on to phone binding or fetches the rate,
 * rateListener then asks for the bind status, and isBindListener picks the amount and opens the
 * confirmation. One loading dialog stays up across the requests, and any failure closes it and
 * shows a tip.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.ConversionBindResultModel;
import com.quavatro.ingkee.entity.pay.ConversionIsBindModel;
import com.quavatro.ingkee.entity.pay.ConversionRateModel;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.pay.ConversionCtrl;
import com.quavatro.ingkee.v1.core.logic.payment.wechat.EncryptUtils;
import com.quavatro.ingkee.v1.core.logic.weixin.WeixinAccount;
import com.quavatro.ingkee.v1.core.logic.weixin.bean.WxUserInfo;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;

import org.apache.http.Header;

/**
 * First withdrawal, step two: the user signs in to WeChat and that WeChat account is bound as the
 * payout account (signed md5(unionid#uid#session)). If the server asks for a next step the phone
 * number is bound next; otherwise the withdrawal confirmation opens with today's amount.
 */
public class FirstWithdrawCashStepTwo extends IngKeeBaseView implements OnClickListener {
    private static final String TAG = "FirstWithdrawCashStepTwo";

    /**
     * At most one loading dialog is kept; showLoading dismisses the old one before making a new
     * one, and detaching dismisses whatever is left.
     */
    private LoadingDialog loadingDialog;
    /**
     * Filled by rateListener and read later by isBindListener, which runs only after the rate was
     * parsed without error.
     */
    private ConversionRateModel rateModel;

    public FirstWithdrawCashStepTwo(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.account_first_withdraw_step_two);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(StringUtils.getString(R.string.charge_first_withdraw_bind));
        findViewById(R.id.btn_bind_wechat).setOnClickListener(this);
        // 3020: the WeChat sign-in result.
        MessageCenter.getInstance().register(3020, wechatUserListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the listener registered in onShow so a later sign-in result does not reach a
        // detached view.
        MessageCenter.getInstance().unregister(3020, wechatUserListener);
        AppUtils.dismissDialog(loadingDialog);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            case R.id.btn_bind_wechat:
                WeixinAccount account = WeixinAccount.getInstance((Activity) getContext());
                if (!account.isWxInstalled()) {
                    // Without WeChat, binding cannot proceed, so the no-WeChat page replaces this
                    // one.
                    Navigator.openFirstWithdrawCashNoWechat(getContext());
                    ((Activity) getContext()).finish();
                    return;
                }
                // The sign-in result does not come back here; it arrives as message 3020 to
                // wechatUserListener.
                account.login();
                break;
            default:
                break;
        }
    }

    private void showLoading() {
        AppUtils.dismissDialog(loadingDialog);
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(StringUtils.getString(R.string.charge_wechat_binding));
        loadingDialog.show();
    }

    private void showFail(String message) {
        AppUtils.dismissDialog(loadingDialog);
        // An empty message falls back to the generic bind-failure text.
        DialogUtils.showOneButtonTip(getContext(), TextUtils.isEmpty(message)
                ? StringUtils.getString(R.string.charge_bind_fail) : message);
    }

    private final MessageListener wechatUserListener = new MessageListener() {
        @Override
        public void onMessage(int curID, int preID, int messageID, Object obj) {
            InKeLog.logInfo(TAG, "wechatUserListener:obj:" + obj);
            WxUserInfo info = (WxUserInfo) obj;
            // A null result or one without a unionid is treated as a failed bind.
            if (info == null || TextUtils.isEmpty(info.unionid)) {
                showFail(null);
                return;
            }
            // The unionid is saved and committed before the bind request, so it is kept even when
            // the bind later fails.
            PrefsCache.getInstance().putString("wechat_unionid", info.unionid);
            PrefsCache.getInstance().commitEdits();
            showLoading();
            // The signature is the MD5 hex of unionid, uid and session joined by "#": unionid
            // "u1", uid 42 and session "s" give md5("u1#42#s"); getBytes uses the default charset.
            String secret = EncryptUtils.encryptMd5((info.unionid + "#" + UserManager.getInstance().getUid() + "#"
                    + UserManager.getInstance().getSession()).getBytes());
            ConversionCtrl.conversionBindWechat(bindListener, info.unionid, info.nickname, info.headimgurl, secret);
        }
    };

    private final TextHttpResponseHandler bindListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "bindListener:onSuccess:" + responseString);
            ConversionBindResultModel model = GsonHelper.fromJson(responseString, ConversionBindResultModel.class);
            // A non-zero dm_error shows the server's error_msg when present.
            if (model == null || model.dm_error != 0) {
                showFail(model == null ? null : model.error_msg);
                return;
            }
            ToastHelper.show(StringUtils.getString(R.string.charge_wechat_bind_sucess));
            // With next set, the loading dialog is closed here because this activity is left for
            // phone binding; otherwise it stays open while the rate and bind status load.
            if (model.next) {
                AppUtils.dismissDialog(loadingDialog);
                Navigator.openFirstWithdrawCashBindPhone(getContext());
                ((Activity) getContext()).finish();
            } else {
                ConversionCtrl.getConversionRate(rateListener);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "bindListener:onFailure:" + responseString + " throwable:" + throwable);
            // A transport failure shows the generic bind-failure text rather than a server
            // message.
            showFail(null);
        }
    };

    private final TextHttpResponseHandler rateListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            rateModel = GsonHelper.fromJson(responseString, ConversionRateModel.class);
            // rateModel is kept even when it has an error, but the chain stops here so
            // isBindListener never sees it.
            if (rateModel == null || rateModel.dm_error != 0) {
                showFail(StringUtils.getString(R.string.login_withdraw_cash_fail));
            } else {
                ConversionCtrl.getConversionIsBind(isBindListener);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            showFail(StringUtils.getString(R.string.login_withdraw_cash_fail));
        }
    };

    private final TextHttpResponseHandler isBindListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The dialog is closed first, as this is the last request of the chain.
            AppUtils.dismissDialog(loadingDialog);
            ConversionIsBindModel model = GsonHelper.fromJson(responseString, ConversionIsBindModel.class);
            if (model == null || model.dm_error != 0) {
                showFail(StringUtils.getString(R.string.login_withdraw_cash_fail));
                return;
            }
            ((Activity) getContext()).finish();
            // Nothing is offered when min_money is above today_money: with min_money 60 and
            // today_money 50 only a toast appears, after the activity has already been finished.
            if (rateModel.min_money > rateModel.today_money) {
                ToastHelper.show(StringUtils.getString(R.string.charge_withdraw_no_enough_money, String.valueOf(rateModel.min_money)));
                return;
            }
            // The amount is today_money when money reaches it, else min_money: min 10, today 50
            // and money 80 give 50, while money 30 gives 10.
            Navigator.openWithDrawCashConfirm(getContext(), model,
                    rateModel.money >= rateModel.today_money ? rateModel.today_money : rateModel.min_money);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            showFail(StringUtils.getString(R.string.login_withdraw_cash_fail));
        }
    };
}

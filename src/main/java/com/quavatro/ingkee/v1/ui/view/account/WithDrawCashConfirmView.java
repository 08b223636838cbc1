/*
 * Confirms a WeChat cash withdrawal in two chained requests that share one signature. A tap on
 * confirm disables the button, shows a loading dialog and stores a fresh nonce, a timestamp in
 * seconds and the encrypted secret in fields. The token request's success handler then sends the
 * payout request with those same three fields. Any failure in either step goes through
 * onWithdrawFail, which restores the button and shows the error. A payout success opens the
 * success page and finishes the activity.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.ConversionTokenModel;
import com.quavatro.ingkee.entity.pay.ConversionIsBindModel;
import com.quavatro.ingkee.entity.pay.ConversionMoneyModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.logic.pay.ConversionCtrl;
import com.quavatro.ingkee.v1.core.logic.payment.wechat.EncryptUtils;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;

import org.apache.http.Header;

/**
 * Confirms a withdrawal: the bound WeChat account (ViewParam.data, a ConversionIsBindModel) and
 * the amount (ViewParam.index). Confirming asks for a token and then for the payout with the same
 * nonce, timestamp and signature (nonce + timestamp + uid + session), and opens the success page.
 */
public class WithDrawCashConfirmView extends IngKeeBaseView implements OnClickListener {
    private static final String TAG = "WithDrawCashConfirmView";

    private Button confirmButton;
    private LoadingDialog loadingDialog;
    /**
     * Starts empty so the account text never shows "null". The same value is later passed to the
     * success page.
     */
    private String account = "";
    /**
     * The nonce, timestamp and secret are written on each confirm tap and read again by
     * tokenListener, so both requests carry identical values.
     */
    private int nonce;
    private long timestamp;
    private String secret;

    public WithDrawCashConfirmView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.account_withdraw_cash_confirm);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(StringUtils.getString(R.string.charge_withdraw_cash_confirm));
        // Assumes a view parameter is always set; only its data may be null.
        ConversionIsBindModel bind = (ConversionIsBindModel) getViewParam().data;
        if (bind != null && bind.account != null) {
            account = bind.account;
        }
        ((TextView) findViewById(R.id.txt_widthdraw_account)).setText(StringUtils.getString(R.string.charge_withdraw_cash_to_account, account));
        ((TextView) findViewById(R.id.txt_widthdraw_money)).setText(StringUtils.getString(R.string.charge_withdraw_cash_money,
                String.valueOf(getViewParam().index)));
        SimpleDraweeView portrait = (SimpleDraweeView) findViewById(R.id.img_portrait);
        if (bind != null && !TextUtils.isEmpty(bind.image)) {
            ImageLoader.loadImage(portrait, bind.image, ImageRequest.ImageType.DEFAULT);
        }
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the loading dialog if the view goes away while a request is still pending.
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
            case R.id.btn_confirm:
                // The button stays disabled for the whole token-then-payout chain and comes back
                // only through onWithdrawFail.
                confirmButton.setEnabled(false);
                loadingDialog = new LoadingDialog(getContext());
                loadingDialog.show();
                nonce = ConversionCtrl.randomNonce();
                timestamp = ConversionCtrl.currentTimeSeconds();
                // The signed string is the plain concatenation of nonce, timestamp, uid and
                // session. For example, nonce 7, timestamp 1000, uid 5 and session "s" give
                // "710005s", whose bytes are encrypted.
                secret = EncryptUtils.encrypt((nonce + "" + timestamp + "" + UserManager.getInstance().getUid() + ""
                        + UserManager.getInstance().getSession()).getBytes());
                ConversionCtrl.getConversionToken(tokenListener, nonce, timestamp, secret);
                break;
            default:
                break;
        }
    }

    private void onWithdrawFail(String message) {
        AppUtils.dismissDialog(loadingDialog);
        confirmButton.setEnabled(true);
        // The server's error_msg is preferred; a null or empty message falls back to the generic
        // failure text.
        DialogUtils.showOneButtonTip(getContext(), TextUtils.isEmpty(message)
                ? StringUtils.getString(R.string.login_withdraw_cash_fail) : message);
    }

    private final TextHttpResponseHandler tokenListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "tokenListener:onSuccess:" + responseString);
            ConversionTokenModel model = GsonHelper.fromJson(responseString, ConversionTokenModel.class);
            if (model == null || model.dm_error != 0) {
                // A parsed error response passes its error_msg, while an unparsable body passes
                // null and gets the generic text.
                onWithdrawFail(model == null ? null : model.error_msg);
                return;
            }
            // The payout request goes out only after a good token, reusing the stored nonce,
            // timestamp and secret.
            ConversionCtrl.getConversionMoney(moneyListener, nonce, timestamp, secret);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "tokenListener:onFailure:" + responseString + " throwable:" + throwable);
            onWithdrawFail(null);
        }
    };

    private final TextHttpResponseHandler moneyListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "moneyListener:onSuccess:" + responseString);
            ConversionMoneyModel model = GsonHelper.fromJson(responseString, ConversionMoneyModel.class);
            if (model == null || model.dm_error != 0) {
                onWithdrawFail(model == null ? null : model.error_msg);
                return;
            }
            AppUtils.dismissDialog(loadingDialog);
            // The button is not re-enabled here, because the activity is finished right after the
            // success page opens, so going back from that page does not return to this
            // confirmation.
            Navigator.openWithDrawCashSuccess(getContext(), model, account);
            ((Activity) getContext()).finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "moneyListener:onFailure:" + responseString + " throwable:" + throwable);
            onWithdrawFail(null);
        }
    };
}

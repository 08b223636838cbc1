/*
 * Shows the user's points and their cash value and leads to withdrawal, conversion and withdrawal
 * history. Two requests fill the screen: the account statistics set point and its text, and the
 * conversion rate sets rateModel and the money text. Both are sent when loading finishes and again
 * on each later resume. The withdraw button first asks whether WeChat is bound, and that answer
 * goes to gotoWithdrawCash, which needs rateModel to have arrived. Failed or errored responses
 * leave point and rateModel at their last good values.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.ConversionIsBindModel;
import com.quavatro.ingkee.entity.pay.ConversionRateModel;
import com.quavatro.ingkee.entity.user.UserAccountResultModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.pay.ConversionCtrl;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import org.apache.http.Header;

/**
 * My income: the points received and what they are worth in cash. From here the user withdraws
 * cash (first time through the WeChat binding steps), converts points to diamonds, or reads the
 * withdrawal history.
 */
public class MyGainView extends IngKeeBaseView implements OnClickListener {
    private static final String TAG = "MyGainView";

    private TextView pointView;
    private TextView moneyView;
    /**
     * Points from the last successful account response. It is 0 until one arrives and is passed
     * as-is to the conversion list.
     */
    private int point;
    /**
     * Rate and withdrawal limits from the last successful rate response. While it is null, a
     * withdrawal is refused.
     */
    private ConversionRateModel rateModel;

    public MyGainView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.account_my_gain);
        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(StringUtils.getString(R.string.userhome_my_gain));
        pointView = (TextView) findViewById(R.id.txt_gain_point);
        moneyView = (TextView) findViewById(R.id.txt_gain_money);
        findViewById(R.id.btn_withdraw_cash).setOnClickListener(this);
        findViewById(R.id.btn_conversion).setOnClickListener(this);
        findViewById(R.id.btn_withdraw_history).setOnClickListener(this);
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        UserInfoController.getUserStatisticInfo(accountListener);
        ConversionCtrl.getConversionRate(rateListener);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Back from a withdrawal or a conversion: the balances have changed.
        if (initialized) {
            UserInfoController.getUserStatisticInfo(accountListener);
            ConversionCtrl.getConversionRate(rateListener);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            case R.id.btn_withdraw_cash:
                // The button stays disabled until the bind check answers, so repeated taps cannot
                // send several checks. withdrawDone turns it back on.
                v.setEnabled(false);
                ConversionCtrl.getConversionIsBind(isBindListener);
                break;
            case R.id.btn_conversion:
                // If the account response has not arrived yet, this passes 0.
                Navigator.openConversionList(getContext(), point);
                break;
            case R.id.btn_withdraw_history:
                Navigator.openWithDrawHistory(getContext());
                break;
            default:
                break;
        }
    }

    private void withdrawDone() {
        // Called first in both the success and failure paths of isBindListener, before any dialog
        // or navigation.
        findViewById(R.id.btn_withdraw_cash).setEnabled(true);
    }

    /** Bound accounts go to the confirmation with today's amount; others start the binding. */
    private void gotoWithdrawCash(ConversionIsBindModel model) {
        // Any bind value other than 1 counts as not bound and starts the first-time binding steps.
        if (model.bind != 1) {
            Navigator.openFirstWithdrawCashStepOne(getContext());
            return;
        }
        // The bind answer can arrive before the rate answer, or the rate request may have failed,
        // leaving rateModel null.
        if (rateModel == null) {
            DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.login_withdraw_cash_fail));
            return;
        }
        // With min_money 50 and today_money 30, the amount is below the minimum, so a toast names
        // 50 and nothing opens.
        if (rateModel.min_money > rateModel.today_money) {
            ToastHelper.show(StringUtils.getString(R.string.charge_withdraw_no_enough_money, String.valueOf(rateModel.min_money)));
            return;
        }
        // The amount is today_money when money covers it, otherwise min_money. Money 150 with
        // today_money 100 gives 100, while money 80, today_money 100 and min_money 50 give 50.
        Navigator.openWithDrawCashConfirm(getContext(), model,
                rateModel.money >= rateModel.today_money ? rateModel.today_money : rateModel.min_money);
    }

    private final TextHttpResponseHandler accountListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "accountListener:onSuccess:" + responseString);
            UserAccountResultModel model = GsonHelper.fromJson(responseString, UserAccountResultModel.class);
            // Only a parsed response with an account and dm_error 0 updates the points; anything
            // else leaves the shown value as it was.
            if (model != null && model.account != null && model.dm_error == 0) {
                point = model.account.point;
                pointView.setText(String.valueOf(point));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "accountListener:onFailure:" + responseString + " throwable:" + throwable);
        }
    };

    private final TextHttpResponseHandler rateListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "rateListener:onSuccess:" + responseString);
            ConversionRateModel model = GsonHelper.fromJson(responseString, ConversionRateModel.class);
            // Only dm_error 0 replaces rateModel; any other response keeps the previous rate and
            // limits.
            if (model != null && model.dm_error == 0) {
                rateModel = model;
                moneyView.setText(String.valueOf(model.money));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "rateListener:onFailure:" + responseString + " throwable:" + throwable);
        }
    };

    private final TextHttpResponseHandler isBindListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "isBindListener:onSuccess:" + responseString);
            withdrawDone();
            ConversionIsBindModel model = GsonHelper.fromJson(responseString, ConversionIsBindModel.class);
            // An unparsable body or a nonzero dm_error shows the generic withdraw-failure tip
            // instead of going on.
            if (model == null || model.dm_error != 0) {
                DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.login_withdraw_cash_fail));
                return;
            }
            gotoWithdrawCash(model);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "isBindListener:onFailure:" + responseString + " throwable:" + throwable);
            withdrawDone();
            // A network failure shows the same tip as an error response, after the button is
            // re-enabled.
            DialogUtils.showOneButtonTip(getContext(), StringUtils.getString(R.string.login_withdraw_cash_fail));
        }
    };
}

/*
 * First step of the first withdrawal: it shows the bind title and a Next button, and on Next
 * checks whether WeChat is installed to choose between step two and the no-WeChat page, closing
 * this activity either way.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.weixin.WeixinAccount;
import com.quavatro.ingkee.v1.core.nav.Navigator;

/**
 * First withdrawal, step one: cash is paid out through WeChat, so the account has to be bound to
 * WeChat first. Next goes to step two, or to the no-WeChat page when WeChat is not installed.
 */
public class FirstWithdrawCashStepOne extends IngKeeBaseView implements OnClickListener {

    public FirstWithdrawCashStepOne(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The layout is set inside onShow, so the views and their listeners exist only once the
        // page is shown.
        setContentView(R.layout.account_first_withdraw_step_one);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(StringUtils.getString(R.string.charge_first_withdraw_bind));
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            // After the next page is opened the current activity is finished, so Back from that
            // page does not return to this step.
            case R.id.btn_next:
                // getContext must be an Activity here, since WeixinAccount is obtained with it and
                // finish is called on it.
                if (WeixinAccount.getInstance((Activity) getContext()).isWxInstalled()) {
                    Navigator.openFirstWithdrawCashStepTwo(getContext());
                } else {
                    Navigator.openFirstWithdrawCashNoWechat(getContext());
                }
                ((Activity) getContext()).finish();
                break;
            default:
                break;
        }
    }
}

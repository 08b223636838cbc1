/*
 * Page telling the user that WeChat is missing from the device during the first withdrawal; it
 * inflates its layout, sets the bind title and the not-installed tip, and sends both the back
 * arrow and the OK button back through the host activity.
 */
package com.quavatro.ingkee.v1.ui.view.account;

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

/**
 * Shown instead of the binding step when WeChat is not installed: withdrawing needs it. Both
 * buttons leave the page.
 */
public class FirstWithdrawCashNoWechat extends IngKeeBaseView implements OnClickListener {

    public FirstWithdrawCashNoWechat(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.account_first_withdraw_no_wechat);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(StringUtils.getString(R.string.charge_first_withdraw_bind));
        ((TextView) findViewById(R.id.txt_tip)).setText(StringUtils.getString(R.string.share_fail_not_install_tip));
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Every click, whatever the view id, is reported to the analytics agent and then handled
        // as Back, which needs the context to be an IngKeeBaseActivity.
        VdsAgent.onClick(this, v);
        ((IngKeeBaseActivity) getContext()).onBackPressed();
    }
}

/*
 * Shows the confirmation screen after a cash withdrawal. When shown, it inflates its layout and
 * fills three texts: the title, the target account from the view parameter's type, and the amount
 * from the ConversionMoneyModel in the view parameter's data. Both the back and OK buttons leave
 * the screen the same way, by calling onBackPressed on the hosting context, which must be an
 * IngKeeBaseActivity.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.ConversionMoneyModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;

public class WithDrawCashSuccessView extends IngKeeBaseView implements OnClickListener {

	private ImageButton backButton;
	private Button okButton;
	private TextView titleView;
	private TextView accountView;
	private TextView moneyView;
	
	public WithDrawCashSuccessView(Context context) {
		super(context);
	}

	@Override
	public void onShow() {
		super.onShow();
		InKeLog.logInfo("WithDrawCashSuccessView", "init");
		
		// All lookups below run after the layout is set, so each id they use must exist in
		// account_withdraw_cash_success.
		setContentView(R.layout.account_withdraw_cash_success);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(StringUtils.getString(R.string.charge_withdraw_cash_success));
		
		accountView = (TextView) findViewById(R.id.txt_widthdraw_account);
		moneyView = (TextView) findViewById(R.id.txt_widthdraw_money);
		// getViewParam() must carry the target account in type and a ConversionMoneyModel in
		// data; other data makes the cast below throw.
		accountView.setText(StringUtils.getString(R.string.charge_withdraw_cash_to_account, getViewParam().type));
		ConversionMoneyModel model = (ConversionMoneyModel) getViewParam().data;
		// String.valueOf prints money exactly as stored, with no rounding or currency formatting
		// added here.
		moneyView.setText(StringUtils.getString(R.string.charge_withdraw_cash_money, String.valueOf(model.money)));
		
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		InKeLog.logInfo("WithDrawCashSuccessView", "refresh");
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Back and OK share one action; any other id falls through with no effect. The cast throws
		// a ClassCastException if the view is hosted outside an IngKeeBaseActivity.
		switch (v.getId()) {
		case R.id.back:
			((IngKeeBaseActivity) getContext()).onBackPressed();
			break;
		case R.id.btn_ok:
			((IngKeeBaseActivity) getContext()).onBackPressed();
			break;
		}
		
	}

}

/*
 * Lists charge options, one cell_charge_info row per PaymentInfo. Each row shows num as the price,
 * puts pay_money formatted by AppUtils.formatPercent into the charge_withdraw_cash_money text on
 * the pay button, and shows an optional description. createViewHolder supplies a ChargeInfoHolder
 * whose views are looked up once in its constructor; bind then fills them for a given item.
 */
package com.quavatro.ingkee.v1.ui.view.account.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.PaymentInfo;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

public class ChargeInfoAdapter extends ArrayListAdapter<PaymentInfo> {

	public ChargeInfoAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ItemHolder<PaymentInfo> createViewHolder(int position, LayoutInflater inflater) {
		return new ChargeInfoHolder(inflater);
	}

	class ChargeInfoHolder extends BaseItemHolder<PaymentInfo> {
		private TextView priceView;
		private TextView payButton;
		private TextView descView;

		public ChargeInfoHolder(LayoutInflater inflater) {
			super(inflater);
			priceView = (TextView) findView(R.id.txt_charge_value);
			payButton = (TextView) findView(R.id.bt_pay);
			descView = (TextView) findView(R.id.txt_charge_desc);
		}

		@Override
		public int getLayoutId() {
			return R.layout.cell_charge_info;
		}

		@Override
		public void bind(PaymentInfo info, int pos) {
			InKeLog.logInfo("ChargeInfosAdapter", "setModel:model:" + info);

			// num is shown raw, while pay_money passes through formatPercent, so the two values on
			// a row are formatted differently.
			priceView.setText(String.valueOf(info.num));

			payButton.setText(StringUtils.getString(R.string.charge_withdraw_cash_money,
					AppUtils.formatPercent(info.pay_money)));
			// A null or empty desc hides the line. Both branches set visibility, so a holder that
			// hid the text for one item shows it again for an item that has a description.
			if (TextUtils.isEmpty(info.desc)) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
				descView.setText(info.desc);
			}
		}
	}
}

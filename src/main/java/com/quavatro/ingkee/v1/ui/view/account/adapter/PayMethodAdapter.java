/*
 * Lists payment methods, one cell_pay_method row per PaymethodInfo, highlighting each item whose
 * isSelected is true. The selection flag lives on the items, so a new choice only appears once the
 * items are changed and the rows are bound again.
 */
package com.quavatro.ingkee.v1.ui.view.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.account.PaymethodInfo;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

public class PayMethodAdapter extends ArrayListAdapter<PaymethodInfo> {

	public PayMethodAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ItemHolder<PaymethodInfo> createViewHolder(int position, LayoutInflater inflater) {
		return new PayMethodHolder(inflater);
	}

	/**
	 * The holder is a non-static inner class, which is how bind reaches the adapter's activity
	 * field to read colors.
	 */
	class PayMethodHolder extends BaseItemHolder<PaymethodInfo> {
		private View container;
		private TextView nameView;
		private ImageView checkedView;

		public PayMethodHolder(LayoutInflater inflater) {
			super(inflater);
			container = findView(R.id.paymethod_container);
			nameView = (TextView) findView(R.id.txt_paymethod_name);
			checkedView = (ImageView) findView(R.id.img_chosen);
		}

		@Override
		public int getLayoutId() {
			return R.layout.cell_pay_method;
		}

		@Override
		public void bind(PaymethodInfo info, int pos) {
			InKeLog.logInfo("PayMethodsAdapter", "setModel:model:" + info);

			nameView.setText(info.paymethodName);
			// A selected row shows the check icon, white text and the titlebar color as its
			// background. An unselected row hides the icon and uses text_paymethod_name on white.
			// Every attribute is set in both states, so a rebound holder never keeps an earlier
			// highlight.
			checkedView.setVisibility(info.isSelected ? View.VISIBLE : View.GONE);
			nameView.setTextColor(activity.getResources().getColor(
					info.isSelected ? R.color.white : R.color.text_paymethod_name));
			container.setBackgroundColor(activity.getResources().getColor(
					info.isSelected ? R.color.global_titlebar_background : R.color.white));
		}
	}
}

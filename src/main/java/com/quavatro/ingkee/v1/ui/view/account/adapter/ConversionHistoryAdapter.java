/*
 * Renders withdrawal records for WithDrawHistoryView. Each ConversionHistoryModel becomes a
 * cell_conversion_history row showing the amount, a date and a description. createViewHolder
 * returns a ConversionHistoryHolder that finds its three text views once; bind then writes one
 * model into them.
 */
package com.quavatro.ingkee.v1.ui.view.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.entity.pay.ConversionHistoryModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

public class ConversionHistoryAdapter extends ArrayListAdapter<ConversionHistoryModel>{

	public ConversionHistoryAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	protected ItemHolder<ConversionHistoryModel> createViewHolder(int position,
			LayoutInflater inflater) {
		return new ConversionHistoryHolder(inflater);
	}
	
	class ConversionHistoryHolder extends BaseItemHolder<ConversionHistoryModel>{
		private TextView amountView;
		private TextView dateView;
		private TextView descView;
		
		public ConversionHistoryHolder(LayoutInflater inflater) {
			super(inflater);
			amountView = (TextView) findView(R.id.txt_withdrawcash);
			dateView = (TextView) findView(R.id.txt_withdrawcash_date);
			descView = (TextView) findView(R.id.txt_withdrawcash_desc);
		}
		
		@Override
		public int getLayoutId() {
			return R.layout.cell_conversion_history;
		}
		
		@Override
		public void bind(ConversionHistoryModel model, int pos) {
			InKeLog.logInfo("ConversionHistoryAdapter", "setModel:model:"+model);
			// money is printed as stored, with no formatting added here.
			amountView.setText(String.valueOf(model.money));
			// time is in seconds
			dateView.setText(CalendarUtil.formatChineseDate(1000L * model.time));
			// desc is set directly, with no empty check, so the text shows whatever the model
			// holds.
			descView.setText(model.desc);
		}
	}
}

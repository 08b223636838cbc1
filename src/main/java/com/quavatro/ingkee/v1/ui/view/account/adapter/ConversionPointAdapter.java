/*
 * Lists exchange options, one cell_conversion_info row per ConversionPointModel. Each row puts
 * gold into one text view and point, followed by the charge_ingkee_point suffix, into the other.
 * createViewHolder returns a ConversionPointHolder that finds both views once; bind writes one
 * model into them.
 */
package com.quavatro.ingkee.v1.ui.view.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.ConversionPointModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

public class ConversionPointAdapter extends ArrayListAdapter<ConversionPointModel>{
	
	
	public ConversionPointAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	protected ItemHolder<ConversionPointModel> createViewHolder(int position,
			LayoutInflater inflater) {
		return new ConversionPointHolder(inflater);
	}
	
	class ConversionPointHolder extends BaseItemHolder<ConversionPointModel>{
		private TextView diamondView;
		private TextView pointView;
		
		public ConversionPointHolder(LayoutInflater inflater) {
			super(inflater);
			diamondView = (TextView) findView(R.id.txt_diamonds);
			pointView = (TextView) findView(R.id.txt_points);
		}
		
		@Override
		public int getLayoutId() {
			return R.layout.cell_conversion_info;
		}
		
		@Override
		public void bind(ConversionPointModel model, int pos) {
			InKeLog.logInfo("ConversionListAdapter", "setModel:model:"+model);
			diamondView.setText(String.valueOf(model.gold));
			// The suffix is joined with no separator added here. For example, a point of 100 shows
			// as "100" followed directly by the suffix string.
			pointView.setText(String.valueOf(model.point)+StringUtils.getString(R.string.charge_ingkee_point));
		}
	}
}

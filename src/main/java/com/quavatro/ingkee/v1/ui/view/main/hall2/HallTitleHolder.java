/*
 * Section header row in the hall list: the constructor looks up the title view once, and bind
 * writes the item's title into it, ignoring the position.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall2;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter.BaseItemHolder;

public class HallTitleHolder extends BaseItemHolder<HallItemModel> {
	private TextView titleView;
	
	public HallTitleHolder(LayoutInflater inflate) {
		super(inflate);
		titleView = (TextView)findView(R.id.txt_title);
	}

	@Override
	public int getLayoutId() {
		return R.layout.home_live_item_title;
	}
	@Override
	public void bind(HallItemModel model, int pos) {
		titleView.setText(model.title);
	}

}

/*
 * Drop-down row for search results, showing one country name and a divider that is hidden on the
 * adapter's last row. bindModel must run before bindItem, because bindItem reads the adapter's
 * count to find that last row.
 */
package com.quavatro.ingkee.v1.ui.view.account.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.cell.NotifyPropertyChangedCell;
import com.quavatro.ingkee.v1.ui.view.account.dialog.country.CountryInfo;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

public class CountryListAutoComCell extends CustomBaseViewLinear implements NotifyPropertyChangedCell<Object> {
	private TextView nameView;
	private CellAdapter<CountryInfo> adapter;
	private View dividerView;


	public CountryListAutoComCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.country_autocom_drop_down;
	}

	@Override
	protected void initViews() {
		this.nameView = ((TextView)this.findViewById(R.id.tai_name));
		this.dividerView = this.findViewById(R.id.line_black);

	}

	@Override
	public void bindModel(CellAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void bindItem(Object object, int position) {
		// A null item leaves the row exactly as it was, including any recycled divider state.
		if(object == null) {
			return;
		}

		// the last row has no divider below it
		if(position == (this.adapter.getCount() -1)) {
			// For example, with 3 items the count is 3, so only position 2 hides its divider.
			this.dividerView.setVisibility(GONE);
		} else {
			this.dividerView.setVisibility(VISIBLE);
		}

		CountryInfo info = (CountryInfo)object;
		String name = info.name;

		InKeLog.logInfo("CountryListAutoComCell", "name:" + info.name);

		// An empty name keeps whatever text the recycled view already showed.
		if(!TextUtils.isEmpty(name)) {
			this.nameView.setText(name);
		}
	}
}

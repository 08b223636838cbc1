/*
 * Row for the alphabetical country list, showing the country name plus a letter header on the
 * first row of each group. The header letter is the uppercased first character of shortName,
 * compared with the previous item fetched from the bound adapter, so bindModel must come first and
 * the items must already be grouped by that letter.
 */
package com.quavatro.ingkee.v1.ui.view.account.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.cell.NotifyPropertyChangedCell;
import com.quavatro.ingkee.v1.ui.view.account.dialog.country.CountryInfo;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import java.util.Locale;

public class CountryListCell extends CustomBaseViewLinear implements NotifyPropertyChangedCell {
	private TextView firstLetterView;
	private TextView nameView;
	private CellAdapter<CountryInfo> adapter;

	public CountryListCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.alphalistview_item;
	}

	@Override
	protected void initViews() {
		this.firstLetterView = ((TextView)this.findViewById(R.id.tai_first_alpha));
		this.nameView = ((TextView)this.findViewById(R.id.tai_name));
	}

	@Override
	public void bindModel(CellAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void bindItem(Object object, int position) {
		if(object == null) {
			return;
		}

		CountryInfo info = (CountryInfo) object;
		String name = info.name;
		if(!TextUtils.isEmpty(name)) {
			this.nameView.setText(name);
		}

		// shortName must be non-empty; for "CN" this gives "C". Locale.ENGLISH keeps the
		// uppercasing the same whatever the device locale is.
		String letter = info.shortName.substring(0,1).toUpperCase(Locale.ENGLISH);
		CountryInfo preInfo = null;
		if(position - 1 >= 0) {
			preInfo = this.adapter.getItem(position - 1);
		}

		// Position 0 keeps the empty preLetter, so the first row always gets a header.
		String preLetter = "";
		if(preInfo != null) {
			preLetter = preInfo.shortName.substring(0,1).toUpperCase(Locale.ENGLISH);
		}

		// show the letter header on the first row of each letter group
		if(!preLetter.equals(letter)) {
			// For example, shortNames "CA" then "CN" give a header "C" on row 0 and none on row 1.
			this.setLinesVisible(true);
			this.firstLetterView.setText(letter);
		} else {
			this.setLinesVisible(false);
		}
	}

	/**
	 * Header mode shows the top line, the letter and the alphabet line and hides the bottom
	 * divider; non-header mode shows only the divider.
	 */
	private void setLinesVisible(boolean visible) {
		this.findViewById(R.id.line_black_top).setVisibility(visible ? VISIBLE : GONE);
		this.firstLetterView.setVisibility(visible ? VISIBLE : GONE);
		this.findViewById(R.id.line_alphabet).setVisibility(visible ? VISIBLE : GONE);
		this.findViewById(R.id.line_black).setVisibility(visible ? GONE : VISIBLE);
	}
}

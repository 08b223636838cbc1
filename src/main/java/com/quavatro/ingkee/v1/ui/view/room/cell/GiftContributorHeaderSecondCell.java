/*
 * Keeps GiftContributorHeaderCell's binding and click handling but inflates a second header
 * layout, which must supply every view id the parent looks up.
 */
package com.quavatro.ingkee.v1.ui.view.room.cell;

import android.view.LayoutInflater;

import com.quavatro.ingkee.R;

public class GiftContributorHeaderSecondCell extends GiftContributorHeaderCell {
	public GiftContributorHeaderSecondCell(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public int getLayoutId() {
		return R.layout.gift_contributor_header_item2;
	}
}

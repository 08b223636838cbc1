/*
 * A GiftContributorListView variant that uses GiftContributorAdapter2, built on the hosting
 * Activity, and hides the header; the context must be an Activity or the cast in createAdapter
 * fails.
 */
package com.quavatro.ingkee.v1.ui.view.room;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.ingkee.v1.ui.view.room.adapter.GiftContributorAdapter;
import com.quavatro.ingkee.v1.ui.view.room.adapter.GiftContributorAdapter2;

public class UserInfoGiftContributorListView extends GiftContributorListView {

	public UserInfoGiftContributorListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UserInfoGiftContributorListView(Context context) {
		super(context);
	}
	
	@Override
	protected GiftContributorAdapter createAdapter() {
		return new GiftContributorAdapter2((Activity) getContext());
	}
	
	@Override
	protected boolean showHeader() {
		return false;
	}
}

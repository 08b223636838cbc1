/*
 * Builds a ranked gift-contributor list whose first three rows each get their own header cell and
 * whose remaining rows share one plain contributor row. getItemViewType turns a position into one
 * of four types, and createViewHolder switches on that type to pick the holder class.
 */
package com.quavatro.ingkee.v1.ui.view.room.adapter;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.view.room.cell.GiftContributorHeaderCell;
import com.quavatro.ingkee.v1.ui.view.room.cell.GiftContributorHeaderSecondCell;
import com.quavatro.ingkee.v1.ui.view.room.cell.GiftContributorHeaderThirdCell;

public class GiftContributorAdapter
	extends com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter<com.quavatro.ingkee.entity.user.GiftContributorModel>
{
	
	public GiftContributorAdapter(android.app.Activity context)
	{
		super(context);
	}
	
	@Override
	protected com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter.ItemHolder<com.quavatro.ingkee.entity.user.GiftContributorModel> createViewHolder(int position, android.view.LayoutInflater inflater)
	{
		// Applying getItemViewType here works whether the argument is a position or an already
		// computed type, because types 0 to 3 map back to themselves. For example, position 7
		// gives type 3, and getItemViewType(3) is still 3.
		switch (getItemViewType(position))
		{
			case 0:
				return new GiftContributorHeaderCell(inflater);
			case 1:
				return new GiftContributorHeaderSecondCell(inflater);
			case 2:
				return new GiftContributorHeaderThirdCell(inflater);
			case 3:
				return new ContributorCell(inflater);
			default:
				return new ContributorCell(inflater);
		}
	}
	
	@Override
	public int getViewTypeCount()
	{
		// This count must cover every value getItemViewType returns, which is 0 through 3.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		switch (position)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				return 3;
		}
	}
	
	/**
	 * Keeps the binding inherited from the first header cell but inflates the ordinary row layout
	 * in its place.
	 */
	public class ContributorCell extends GiftContributorHeaderCell
	{
		public ContributorCell(android.view.LayoutInflater inflater)
		{
			super(inflater);
		}

		@Override
		public int getLayoutId()
		{
			return R.layout.cell_gift_contributor;
		}
	}
}

/*
 * Fills one page of the room gift picker, with one holder per gift slot. Each holder sizes its
 * icon once when it is built, then on bind shows the gift's price, its experience and a type
 * badge. A click either clears the gift's selection on the spot and posts message 2096, or posts
 * message 2093 and leaves the selection flag as it is. The holder keeps the last bound gift so
 * that the click acts on that model.
 */
package com.quavatro.ingkee.v1.ui.view.room.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.resource.GiftModel;

public class RoomGiftPageAdapter extends com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter<GiftModel>
{
	public RoomGiftPageAdapter(Activity context)
	{
		super(context);
	}
	
	@Override
	protected ItemHolder<GiftModel> createViewHolder(int type, LayoutInflater layoutInflater)
	{
		InKeLog.logInfo("RoomGiftPageAdapter", "RoomGiftPageAdapter:onCreateViewHolder");
		// The type argument is ignored, because every slot uses the same holder.
		return new GiftPageHolder(layoutInflater);
	}
	
	
	public class GiftPageHolder extends BaseItemHolder<GiftModel> implements View.OnClickListener
	{
		private View valueContainer;
		private SimpleDraweeView giftIcon;
		private ImageView typeIcon;
		private TextView valueText;
		protected TextView experienceText;
		
		/**
		 * Set by bind and read by onClick; it is null for an empty slot.
		 */
		private GiftModel gift;
		
		public GiftPageHolder(LayoutInflater inflater)
		{
			super(inflater);

			giftIcon = (SimpleDraweeView) findView(R.id.img_gift_icon);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) giftIcon.getLayoutParams();
			int padding = activity.getResources().getDimensionPixelSize(R.dimen.room_gift_icon_height);
			
			// icon width is 35/22 of its height
			lp.width = (int) (1.5909090909090908 * padding);
			lp.height = padding;
			giftIcon.setLayoutParams(lp);
			
			valueContainer = findView(R.id.value_container);
			valueText = (TextView) findView(R.id.txt_gift_value);
			experienceText = (TextView) findView(R.id.txt_experience);
			typeIcon = (ImageView) findView(R.id.img_type);
			itemView.setOnClickListener(this);
		}
		
		@Override
		public int getLayoutId()
		{
			return R.layout.room_gift_page_item;
		}
		
		@Override
		public void bind(GiftModel model, int position)
		{
			gift = model;
			
			// INVISIBLE rather than GONE lets a null, empty slot keep its space in the page
			// layout.
			giftIcon.setVisibility(model == null ? View.INVISIBLE : View.VISIBLE);
			valueContainer.setVisibility(model == null ? View.INVISIBLE : View.VISIBLE);
			experienceText.setVisibility(model == null ? View.INVISIBLE : View.VISIBLE);
			typeIcon.setVisibility(model == null ? View.INVISIBLE : View.VISIBLE);
			if(model == null)
			{
				return;
			}
			
			InKeLog.logInfo("RoomGiftPageAdapter", "model.image:" + model.image);
			AppUtils.loadGiftIcon(model, giftIcon);
			setTypeImage(model, typeIcon);
			valueText.setText(String.valueOf(model.gold));
			experienceText.setText(StringUtils.getString(R.string.room_gift_experience, String.valueOf(model.exp)));
		}
		
		protected void setTypeImage(GiftModel model, ImageView view)
		{
			InKeLog.logInfo("RoomGiftPageAdapter", "setImgResByType:isSelected:" + model.isSelected);
			// A selected gift shows the chosen badge whatever its type. When it is not selected,
			// only type 1 shows the continue badge, and types 0, 2, 3 and any other value hide the
			// badge with GONE.
			if(model.isSelected)
			{
				view.setVisibility(View.VISIBLE);
				view.setImageResource(R.drawable.icon_continue_gift_chosen);
			}
			else
			{
				switch (model.type)
				{
					case 0:
						view.setVisibility(View.GONE);
						break;
					case 1:
						view.setVisibility(View.VISIBLE);
						view.setImageResource(R.drawable.icon_continue_gift);
						break;
					case 2:
						view.setVisibility(View.GONE);
						break;
					case 3:
						view.setVisibility(View.GONE);
						break;
					default:
						view.setVisibility(View.GONE);
						break;
				}
			}
		}
		
		@Override
		@Instrumented
		public void onClick(View v)
		{
			VdsAgent.onClick(this, v);
			InKeLog.logInfo("RoomGiftPageAdapter", "onClick:mModel:" + gift);
			// A null gift ignores clicks, which matches the hidden content that bind gives null
			// slots.
			if(gift == null)
			{
				return;
			}
			
			if(gift.isSelected)
			{
				// The flag is cleared and the badge redrawn here before the message goes out, so
				// this row updates without a rebind.
				gift.isSelected = false;
				setTypeImage(gift, typeIcon);
				MessageCenter.getInstance().sendMessage(2096, 0, 0, gift);
			}
			else
			{
				// The unselected branch does not set isSelected, so the chosen badge appears only
				// after the gift is selected and bound again.
				MessageCenter.getInstance().sendMessage(2093, 0, 0, gift);
			}
		}
	}
}

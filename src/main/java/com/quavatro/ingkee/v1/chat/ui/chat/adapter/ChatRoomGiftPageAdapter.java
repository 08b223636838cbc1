/*
 * A chat-room variant of the room gift grid that supplies its own holder. The holder recolors the
 * experience text for chat and overrides how a gift's type badge is drawn. The badge depends on
 * whether the gift is selected and on its type number.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;
import com.quavatro.ingkee.v1.ui.view.room.adapter.RoomGiftPageAdapter;

public class ChatRoomGiftPageAdapter extends RoomGiftPageAdapter {

	public ChatRoomGiftPageAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ArrayListAdapter.ItemHolder<GiftModel> createViewHolder(
			int position, LayoutInflater inflater) {
		InKeLog.logInfo("ChatRoomGiftPageAdapter", "RoomGiftPageAdapter:onCreateViewHolder");
		return new GiftPageViewHolder(inflater);
	}

	class GiftPageViewHolder extends RoomGiftPageAdapter.GiftPageHolder{
		
		public GiftPageViewHolder(LayoutInflater inflater) {
			super(inflater);
			experienceText.setTextColor(activity.getResources().getColor(
					R.color.chat_item_gift_exp_text));
		}
		
		@Override
		protected void setTypeImage(GiftModel gift, ImageView typeView) {
			InKeLog.logInfo("ChatRoomGiftPageAdapter", "setImgResByType:isSelected:"+gift.isSelected);
			// Selected gifts always show the badge. Type 2 gets the fullscreen selected image, and
			// every other type, unknown ones included, gets the continue selected image, replacing
			// the icon set just above.
			if (gift.isSelected) {
				typeView.setVisibility(View.VISIBLE);
				typeView.setImageResource(R.drawable.icon_continue_gift_chosen);

				switch (gift.type) {
				case 0:
					typeView.setImageResource(R.drawable.chat_gift_continue_selected);
					break;
				case 1:
					typeView.setImageResource(R.drawable.chat_gift_continue_selected);
					break;
				case 2:
					typeView.setImageResource(R.drawable.chat_gift_fullscreen_selected);
					break;
				case 3:
					typeView.setImageResource(R.drawable.chat_gift_continue_selected);
					break;
				default:
					typeView.setImageResource(R.drawable.chat_gift_continue_selected);
					break;
				}
			} else {
				// Unselected gifts show a badge only for types 1 and 2, using the continue and
				// fullscreen normal images. Types 0, 3 and any other value hide it with GONE, so
				// it takes no layout space.
				switch (gift.type) {
				case 0:
					typeView.setVisibility(View.GONE);
					break;
				case 1:
					typeView.setVisibility(View.VISIBLE);
					typeView.setImageResource(R.drawable.chat_gift_continue_normal);
					break;
				case 2:
					typeView.setVisibility(View.VISIBLE);
					typeView.setImageResource(R.drawable.chat_gift_fullscreen_normal);
					break;
				case 3:
					typeView.setVisibility(View.GONE);
					break;
				default:
					typeView.setVisibility(View.GONE);
					break;
				}
			}
		}
	}

}

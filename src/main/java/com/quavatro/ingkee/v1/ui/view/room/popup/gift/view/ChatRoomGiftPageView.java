/*
 * A RoomGiftPageView whose adapter is a ChatRoomGiftPageAdapter; the view's context is cast to
 * Activity, so it must be created with an Activity context.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup.gift.view;

import android.app.Activity;
import android.content.Context;

import com.quavatro.ingkee.v1.chat.ui.chat.adapter.ChatRoomGiftPageAdapter;
import com.quavatro.ingkee.v1.ui.view.room.RoomGiftPageView;
import com.quavatro.ingkee.v1.ui.view.room.adapter.RoomGiftPageAdapter;

public class ChatRoomGiftPageView extends RoomGiftPageView {

	public ChatRoomGiftPageView(Context context) {
		super(context);
	}

	@Override
	protected RoomGiftPageAdapter createAdapter() {
		return new ChatRoomGiftPageAdapter((Activity)getContext());
	}
}

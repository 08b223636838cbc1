/*
 * A FriendsView variant that only swaps the row cell class to RoomUserInfoDialogUserListCell;
 * loading and list behaviour stay in FriendsView.
 */
package com.quavatro.ingkee.v1.ui.view.room;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.ingkee.v1.ui.view.room.cell.RoomUserInfoDialogUserListCell;
import com.quavatro.ingkee.v1.ui.view.user.FriendsView;

public class RoomUserInfoUserListView extends FriendsView {

	public RoomUserInfoUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoomUserInfoUserListView(Context context) {
		super(context);
	}

	@Override
	public Class<?> getCellClass() {
		return RoomUserInfoDialogUserListCell.class;
	}

}

/*
 * User list row for room dialogs that caps the username width and overrides click handling. A
 * click on the follow icon toggles follow for the UserModel stored in that view's tag. A click on
 * any other view opens a MyRoomUserInfoDialog for the tag's user, broadcasts message 3036, and
 * attaches the room's shared userInfoListener before showing the dialog.
 */
package com.quavatro.ingkee.v1.ui.view.room.cell;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.view.user.cell.UserListCell;

public class RoomUserInfoDialogUserListCell extends UserListCell{

	public RoomUserInfoDialogUserListCell(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		// The parent's initViews runs first so usernameView exists before its maximum width is
		// set.
		super.initViews();

		this.usernameView.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.cell_useritem_username_maxwidth));
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.img_follow:
			// Relies on the clicked view's tag holding a UserModel; another tag type would make
			// the cast throw.
			UserModel user = (UserModel) v.getTag();
			toggleFollow(user);
			break;
		default:
			// The cell's context must be an Activity for this cast.
			MyRoomUserInfoDialog udialog = new MyRoomUserInfoDialog((Activity) getContext());
			udialog.showUser((UserModel) v.getTag(), true, this);
			udialog.hideReplyButtons();
			udialog.loadData();
			udialog.hideFollowButton();
			// 3036: room user detail dialog shown
			MessageCenter.getInstance().sendMessage(3036, 0, 0, udialog);
			udialog.setUserActionListener(RoomManager.getInstance().userInfoListener);
			udialog.show();
		}
	}

}

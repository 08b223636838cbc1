/*
 * Shows the user info dialog when a user row in a live record list is clicked, reusing the
 * activity, listener and room flag that RoomUserAdapter holds. The dialog opens with room actions
 * hidden, loads remote data only for users other than the signed-in one, and is posted as message
 * 3036 before it is shown.
 */
package com.quavatro.ingkee.v1.ui.view.room.adapter;

import android.app.Activity;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoDialog;

import java.util.ArrayList;

public class LiveRecordUserAdapter extends RoomUserAdapter
{
	public LiveRecordUserAdapter(Activity context,
			ArrayList<UserModel> list)
	{
		super(context, list);
	}
	
	/**
	 * A null model returns false. Ids are compared as values against UserManager's current uid.
	 */
	private boolean isCurrentUser(UserModel model)
	{
		if(model != null && model.id == UserManager.getInstance().getUid())
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	@Instrumented
	public void onClick(View v)
	{
		VdsAgent.onClick(this, v);
		// The clicked view's tag must hold the row's UserModel, or this cast fails.
		UserModel model = (UserModel) v.getTag();
		InKeLog.logInfo("LiveRecordUserAdapter", "onClick:model:" + model + "mIsCreator:" + myRoom);
		RoomUserInfoDialog dialog = new RoomUserInfoDialog(activity);
		dialog.showUser(model, true, null);
		dialog.setUserActionListener(dialogListener);
		dialog.hideRoomActions();
		if(!isCurrentUser(model))
		{
			dialog.loadData();
		}
		
		// The dialog is posted before show() is called, so anything that receives message 3036
		// gets it while it is still hidden.
		MessageCenter.getInstance().sendMessage(3036, 0, 0, dialog);
		dialog.show();
	}
}

/*
 * Contacts list variant that opens the chat room with the same call but reports "room" instead of
 * "center" as the click-log source.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.app.Activity;
import android.content.Context;

import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.nav.Navigator;

/**
 * 点击在直播聊天里面打开头像的时候，重载打开房间的方法
 * 
 */
public class ContactsViewInDialog extends ContactsView {

	public ContactsViewInDialog(Context context) {
		super(context);
	}

	@Override
	protected void openProfile(Activity context, UserModel user, int peerType) {
		Navigator.openChatRoom(context, user, peerType,false);
	}

	@Override
	protected String isScrollIdle() {
		return "room";
	}
}

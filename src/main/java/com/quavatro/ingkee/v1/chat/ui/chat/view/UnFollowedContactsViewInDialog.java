/*
 * Same unfollowed-contacts list, but its click logs carry the source tag "room" instead of
 * "center"; the chat room is opened the same way.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.app.Activity;
import android.content.Context;

import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.nav.Navigator;

public class UnFollowedContactsViewInDialog extends UnFollowedContactsView {

    public UnFollowedContactsViewInDialog(Context context) {
        super(context);
    }

    @Override
    protected void startChat(Activity act, UserModel model, int type) {
        Navigator.openChatRoom(act, model, type, false);
    }
    @Override
    protected String isScrollIdle(){
        // Passed as the source argument of the private-message click log in the parent's item
        // click handler.
        return "room";
    }
}

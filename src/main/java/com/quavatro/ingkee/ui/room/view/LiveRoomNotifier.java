/*
 * Contract for the room dialogs: an error notice, a leave prompt and a confirm prompt for opening
 * a room.
 */
package com.quavatro.ingkee.ui.room.view;

import android.content.Context;

import com.quavatro.ingkee.entity.live.LiveModel;

public interface LiveRoomNotifier {
    public void showErrorDialog(Context context);

    public void showLeaveDialog(Context context, LiveModel liveModel);

    public void showConfirmDialog (Context context, String message, LiveModel liveModel, boolean mIsCurrentRoom, String entry);
}

/*
 * Keeps HallMetroLineTitle's behavior but inflates the room-contacts-dialog layout returned by
 * getLayoutId.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;

import com.quavatro.ingkee.R;

/**
 * @brief 地铁线控件的title
 */
public class RoomContactsDialogMetroLineTitle extends HallMetroLineTitle {

    public RoomContactsDialogMetroLineTitle(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hall_title_text_in_roomcontacts_dialog;
    }

}

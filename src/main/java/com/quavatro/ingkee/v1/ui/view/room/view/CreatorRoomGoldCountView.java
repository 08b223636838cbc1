/*
 * Uses RoomGoldCountView unchanged, under its own class name for the creator's room.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.util.AttributeSet;

public class CreatorRoomGoldCountView extends RoomGoldCountView {
    public CreatorRoomGoldCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A viewer's bottom bar (chat, share, like, close, private messages), as opposed to the anchor's
 * CreatorRoomOperView. The room or replay screen handles the buttons through setClickListener;
 * subclasses such as the replay bar add their own controls.
 */
public class RoomOperView extends RoomBaseOperView {

    public RoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

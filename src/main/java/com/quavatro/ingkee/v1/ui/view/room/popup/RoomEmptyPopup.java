/*
 * PopupWindow subclass that adds no fields or behaviour of its own.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup;

import android.annotation.SuppressLint;
import android.widget.PopupWindow;

@SuppressLint("InflateParams")
public class RoomEmptyPopup extends PopupWindow {

}

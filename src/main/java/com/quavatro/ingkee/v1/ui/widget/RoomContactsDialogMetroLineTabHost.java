/*
 * Reuses HallMetroLineTabHost for the room contacts dialog and only swaps in its own title view
 * and colors through the overridden hooks; both color hooks return resource IDs, not color values.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.ingkee.R;

@SuppressLint("InflateParams")
public class RoomContactsDialogMetroLineTabHost extends HallMetroLineTabHost {

    public RoomContactsDialogMetroLineTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected HallMetroLineTitle createTitle() {
        return new RoomContactsDialogMetroLineTitle(getContext());
    }

    @Override
    protected int getBgColor() {
        return R.color.white;
    }

    @Override
    protected int getScrollLineBgColor() {
        return R.color.theme_main_2;
    }

}

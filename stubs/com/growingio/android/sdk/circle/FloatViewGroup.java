// Stand-in for the GrowingIO floating window base (not served): a frame that TagsWindow adds to the window manager.
package com.growingio.android.sdk.circle;

import android.content.Context;
import android.widget.FrameLayout;

public class FloatViewGroup extends FrameLayout {
    public FloatViewGroup(Context context) {
        super(context);
    }
}

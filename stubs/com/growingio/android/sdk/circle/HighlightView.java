// Stand-in for the GrowingIO highlight (not served): a view placed over the given screen rectangle.
package com.growingio.android.sdk.circle;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

class HighlightView extends View {
    HighlightView(Context context) {
        super(context);
    }

    void updateRect(Rect rect) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        setLayoutParams(params);
    }
}

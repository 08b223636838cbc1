package com.sina.weibo.sdk.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Stand-in for the Weibo SDK (not served): the follow-the-official-account button of the sign-in screen.
public class AttentionComponentView extends FrameLayout {

    public AttentionComponentView(Context context) {
        super(context);
    }

    public AttentionComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A relative-layout custom view that only inflates empty_layout and wires no child views;
 * TopicHomeView adds it as a list header when a topic has no lives.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.content.Context;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class EmptyView extends CustomBaseViewRelative {
    public EmptyView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.empty_layout;
    }
}

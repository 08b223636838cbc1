/*
 * Base class for RelativeLayout widgets that inflate their own layout from getLayoutId() and then
 * call initViews. Both hooks run from the constructor, before the subclass's field initializers,
 * so subclass fields still hold defaults inside them.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class CustomBaseViewRelative extends RelativeLayout {
    public Context context;
    public LayoutInflater inflater;

    public CustomBaseViewRelative(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        try {
            // Here initViews runs only when getLayoutId() is not -1, while the one-argument
            // constructor calls it either way.
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
                initViews();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();
}

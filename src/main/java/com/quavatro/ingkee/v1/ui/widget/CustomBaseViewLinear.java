/*
 * Base class for LinearLayout widgets that build their own content: each constructor inflates the
 * layout from getLayoutId() into this view, unless it returns -1, and then calls initViews. Both
 * hooks run inside the superclass constructor, before the subclass's field initializers, so a
 * subclass cannot rely on its own field values there.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class CustomBaseViewLinear extends LinearLayout {
    public Context context;
    public LayoutInflater inflater;

    public CustomBaseViewLinear(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The one-argument form catches only OutOfMemoryError, so exceptions from inflation or
        // initViews reach the caller; the two-argument form also swallows Exception.
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();
}

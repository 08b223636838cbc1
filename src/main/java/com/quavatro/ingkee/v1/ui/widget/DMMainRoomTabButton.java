package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.ingkee.R;

/**
 * Tab button showing an icon taken from the tab_button attributes.
 */
public class DMMainRoomTabButton extends RelativeLayout {

    /**
     * the icon image view.
     */
    private ImageView iconView;

    /**
     * construct function.
     * 
     * @param context
     *            context
     */
    public DMMainRoomTabButton(final Context context) {
        super(context);
    }

    /**
     * construct function.
     * 
     * @param context
     *            context
     * @param attrs
     *            AttributeSet
     */
    public DMMainRoomTabButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * construct function.
     * 
     * @param context
     *            context
     * @param attrs
     *            AttributeSet
     * @param defStyle
     *            default style
     */
    public DMMainRoomTabButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Initialize view.
     * 
     * @param context
     *            context
     * @param attrs
     *            AttributeSet
     */
    private void initView(final Context context, final AttributeSet attrs) {
        // Only the two- and three-argument constructors call this; with the one-argument
        // constructor nothing is inflated and iconView stays null.
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tab_button, this);
        iconView = (ImageView) this.findViewById(R.id.img_icon);

        // Values come from attrs alone, without the theme or default style.
        TypedArray a = getResources().obtainAttributes(attrs, R.styleable.tab_button);
        // Index 2 of the tab_button styleable; if that attribute is absent this is null and no
        // icon is shown.
        Drawable icon = a.getDrawable(2);
        iconView.setImageDrawable(icon);
        a.recycle();
    }
}

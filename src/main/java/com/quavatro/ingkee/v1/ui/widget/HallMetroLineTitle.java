package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.ingkee.R;

public class HallMetroLineTitle extends CustomBaseViewRelative {
    private ImageView iconView;
    private ImageView newBadge;
    public TextView titleText;

    public HallMetroLineTitle(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hall_title_text;
    }

    @Override
    protected void initViews() {
        // Titles are held to one line.
        this.titleText = (TextView) findViewById(R.id.txt_title);
        this.titleText.setSingleLine();
        this.newBadge = (ImageView) findViewById(R.id.img_new);
        // The badge is GONE until setNewVisible(true). The icon below is INVISIBLE, so it keeps
        // its space.
        this.newBadge.setVisibility(8);
        this.iconView = (ImageView) findViewById(R.id.img_title_icon);
        // The icon view may be absent from the layout.
        if (this.iconView != null) {
            this.iconView.setVisibility(4);
        }
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    public void setNewVisible(boolean visible) {
        this.newBadge.setVisibility(visible ? 0 : 8);
    }

    public void showIcon() {
        this.iconView.setVisibility(0);
    }

    public void hideIcon() {
        this.iconView.setVisibility(4);
    }
}

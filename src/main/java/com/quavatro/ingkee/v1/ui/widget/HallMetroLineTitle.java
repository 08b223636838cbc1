/*
 * One tab of the hall strip: it inflates hall_title_text and exposes its title text, a "new" badge
 * and an optional icon.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.ingkee.R;

public class HallMetroLineTitle extends CustomBaseViewRelative {
    private ImageView iconView;
    private ImageView newBadge;
    /**
     * Public so that HallMetroLineTabHost.setChecked can set its selected state and background
     * directly.
     */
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
        this.titleText = (TextView) findViewById(R.id.txt_title);
        this.titleText.setSingleLine();
        this.newBadge = (ImageView) findViewById(R.id.img_new);
        // The badge starts GONE so it takes no room, while the icon starts INVISIBLE and keeps its
        // space.
        this.newBadge.setVisibility(View.GONE);
        this.iconView = (ImageView) findViewById(R.id.img_title_icon);
        if (this.iconView != null) {
            this.iconView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    /**
     * True shows the badge; false removes it from the layout.
     */
    public void setNewVisible(boolean visible) {
        this.newBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showIcon() {
        this.iconView.setVisibility(View.VISIBLE);
    }

    public void hideIcon() {
        this.iconView.setVisibility(View.INVISIBLE);
    }
}

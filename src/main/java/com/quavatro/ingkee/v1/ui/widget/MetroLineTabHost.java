/*
 * Tab strip of equal-width text tabs with a sliding indicator line. setTitles builds the row as
 * child 0, then a 1 px divider and a top-aligned container holding a 2 px line one screen-width
 * share wide. scrollTo and scrollBy then move only that container, so scrollByOffset slides the
 * indicator without moving the tabs. A tab click passes the tab's id, which equals its index, to
 * the selection listener, and setChecked restyles the row to match.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.widget.listener.SelectionListener;

public class MetroLineTabHost extends RelativeLayout implements View.OnClickListener {
    private SelectionListener listener;
    /**
     * Null until setTitles has built the strip; until then scrolling falls back to this view
     * itself.
     */
    protected LinearLayout scrollContainer;
    protected String[] titles;

    public MetroLineTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollByOffset(int position, float x) {
        if (this.titles != null) {
            // Tab width is the screen width over the title count; e.g. 1080 px and 4 titles give
            // 270, and position 2 with offset 0.25 gives -(int)(607.5) = -607.
            int scrollXValue = -((int) ((((float) (getResources().getDisplayMetrics().widthPixels / this.titles.length)) * (((float) position) + x))));
            scrollTo(scrollXValue, 0);
            InKeLog.logInfo("MetroLineTabHost", "x:" + x + "scrollXValue:" + scrollXValue);
            // The selection changes only when the offset is exactly 0, that is, when the pager
            // rests on a page.
            if (x == 0.0f) {
                setChecked(position);
            }
        }
    }

    public void setOnTabSelectListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Clicks with no listener set are ignored.
        if (this.listener != null) {
            this.listener.onSelectionChanged(v.getId(), true);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if (this.scrollContainer != null) {
            this.scrollContainer.scrollBy(x, y);
        } else {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolling is redirected so that only the indicator container moves and the tab row stays
        // in place.
        if (this.scrollContainer != null) {
            this.scrollContainer.scrollTo(x, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * The selected tab gets the cell background and the rest get the title bar background;
     * children that are not TextViews are skipped, and an out-of-range position deselects every
     * tab.
     */
    public void setChecked(int position) {
        LinearLayout sl;
        int childCount = getChildCount();
        InKeLog.logInfo("MetroLineTabHost", "child count:" + childCount + " position:" + position);
        if (childCount != 0) {
            View view = getChildAt(0);
            if (view instanceof LinearLayout) {
                sl = (LinearLayout) view;
                int count = sl.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = sl.getChildAt(i);
                    if (v instanceof TextView) {
                        boolean selected = position == i;
                        InKeLog.logInfo("MetroLineTabHost", "selected:" + i);
                        ((TextView) v).setSelected(selected);
                        if (selected) {
                            ((TextView) v).setBackgroundResource(R.color.global_cell_background);
                        } else {
                            ((TextView) v).setBackgroundResource(R.color.global_titlebar_background);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any earlier strip is removed first; null or empty titles leave the host with no children.
     */
    public void setTitles(String[] titles) {
        removeAllViews();
        this.titles = titles;
        if (titles != null && titles.length > 0) {
            LinearLayout sl = new LinearLayout(getContext());
            for (int i = 0; i < this.titles.length; i++) {
                sl.setOrientation(LinearLayout.HORIZONTAL);
                TextView tv = new TextView(getContext());
                tv.setId(i);
                tv.setClickable(true);
                tv.setOnClickListener(this);
                tv.setGravity(Gravity.CENTER);
                tv.setText(this.titles[i]);
                tv.setClickable(true);
                // A color state list, so the text color can follow the selected state set here and
                // in setChecked.
                tv.setTextColor(getResources().getColorStateList(R.color.txt_choosetrack_btn_reverse));
                // The first tab starts selected in state only; its background stays unset until
                // setChecked runs.
                if (i == 0) {
                    tv.setSelected(true);
                }
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                sl.addView(tv, cp);
            }
            addView(sl, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            // A 1 px divider at the top.
            lp.addRule(ALIGN_PARENT_TOP, TRUE);
            // Inflated with no parent, so lp alone decides its size and position.
            addView(LayoutInflater.from(getContext()).inflate(R.layout.list_divider, null), lp);
            this.scrollContainer = new LinearLayout(getContext());
            this.scrollContainer.setOrientation(LinearLayout.HORIZONTAL);
            View scrollLine = new View(getContext());
            scrollLine.setBackgroundResource(R.color.divider_line);
            // The line is one tab wide and 2 px tall; e.g. 1080 px over 4 titles gives 270 px.
            LinearLayout.LayoutParams scrollLineParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / this.titles.length, 2);
            this.scrollContainer.addView(scrollLine, scrollLineParams);
            LayoutParams ccp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The container sits at the top and is added last, so the line is drawn over the
            // divider.
            ccp.addRule(ALIGN_PARENT_TOP, TRUE);
            addView(this.scrollContainer, ccp);
        }
    }
}

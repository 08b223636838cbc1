/*
 * Hall tab strip built on MetroLineTabHost. setTitles fills child 0 with one equal-width
 * HallMetroLineTitle per title and adds a bottom container holding a one-tab-wide indicator line.
 * Scrolling goes through the base scrollTo, which moves only that container, so scrollByOffset
 * slides the indicator and marks the selected title once the offset reaches a whole page. Titles
 * are found either by their index in child 0 or through titleViews, and setTitles fills both in
 * the same order.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;

import java.util.ArrayList;

@SuppressLint({"InflateParams"})
public class HallMetroLineTabHost extends MetroLineTabHost {
    // Filled by setTitles in row order, so index i is the title for position i.
    private ArrayList<HallMetroLineTitle> titleViews = new ArrayList<>();
    // Null until setTitles runs with at least one title.
    private View scrollLine;

    // Returns null when there are no children, child 0 is not a LinearLayout, or no title sits at
    // that index.
    private HallMetroLineTitle findTitle(int position) {
        LinearLayout sl;
        int childCount = getChildCount();
        InKeLog.logInfo("HallMetroLineTabHost", "child count:" + childCount + " position:" + position);
        if (childCount == 0) {
            return null;
        }
        View view = getChildAt(0);
        if (view instanceof LinearLayout) {
            sl = (LinearLayout) view;
            int count = sl.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = sl.getChildAt(i);
                if (v instanceof HallMetroLineTitle) {
                    boolean selected = position == i;
                    if (selected) {
                        return (HallMetroLineTitle) v;
                    }
                    InKeLog.logInfo("HallMetroLineTabHost", "selected:i:" + i + "selected:" + selected);
                }
            }
            return null;
        } else {
            InKeLog.logInfo("HallMetroLineTabHost", "第一个子view不是LinearLayout");
            return null;
        }
    }

    public void showScrollLine() {
        if (this.scrollLine != null) {
            this.scrollLine.setVisibility(View.VISIBLE);
        }
    }

    public void showTitleIcon(int position) {
        HallMetroLineTitle title = findTitle(position);
        if (title != null) {
            title.showIcon();
        }
    }

    @Override
    public void scrollByOffset(int position, float x) {
        // Tab width is hall_titles_width divided by the title count in whole pixels; e.g. 300 px
        // and 3 titles give 100, so position 1 with offset 0.5 scrolls to -150, moving the
        // indicator 150 px right.
        int scrollXValue = -((int) ((((float) (getResources().getDimensionPixelSize(R.dimen.hall_titles_width) / this.titles.length)) * (((float) position) + x))));
        scrollTo(scrollXValue, 0);
        InKeLog.logInfo("HallMetroLineTabHost", "x:" + x + "scrollXValue:" + scrollXValue);
        // An offset of exactly 0 means the pager rests on position, so only then is the selection
        // updated.
        if (x == 0.0f) {
            setChecked(position);
        }
    }

    public HallMetroLineTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected HallMetroLineTitle createTitle() {
        return new HallMetroLineTitle(getContext());
    }

    // Subclasses may override these two hooks to change the strip and indicator colors; both
    // return color resource ids.
    protected int getBgColor() {
        return R.color.global_titlebar_background;
    }

    protected int getScrollLineBgColor() {
        return R.color.hall_title_pressed;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplied on each layout pass, replacing any background set before.
        setBackgroundColor(getResources().getColor(getBgColor()));
    }

    // Selects the text of the title at position and deselects all others; a position outside the
    // row leaves every title deselected.
    @Override
    public void setChecked(int position) {
        LinearLayout sl;
        int childCount = getChildCount();
        InKeLog.logInfo("HallMetroLineTabHost", "child count:" + childCount + " position:" + position);
        if (childCount != 0) {
            View view = getChildAt(0);
            if (view instanceof LinearLayout) {
                sl = (LinearLayout) view;
                int count = sl.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = sl.getChildAt(i);
                    if (v instanceof HallMetroLineTitle) {
                        boolean selected = position == i;
                        InKeLog.logInfo("HallMetroLineTabHost", "selected:" + i);
                        ((HallMetroLineTitle) v).titleText.setSelected(selected);
                        if (selected) {
                            ((HallMetroLineTitle) v).titleText.setBackgroundResource(R.color.transparent_color);
                        } else {
                            ((HallMetroLineTitle) v).titleText.setBackgroundResource(R.color.transparent_color);
                        }
                    }
                }
                return;
            }
            InKeLog.logInfo("HallMetroLineTabHost", "第一个子view不是LinearLayout");
        }
    }

    // Rebuilds the strip from scratch; with null or empty titles the host is left without
    // children.
    @Override
    public void setTitles(String[] titles) {
        removeAllViews();
        this.titleViews.clear();
        this.titles = titles;
        if (titles != null && titles.length > 0) {
            LinearLayout sl = new LinearLayout(getContext());
            int i = 0;
            while (true) {
                LinearLayout.LayoutParams cp;
                if (i < this.titles.length) {
                    sl.setOrientation(LinearLayout.HORIZONTAL);
                    HallMetroLineTitle tv = createTitle();
                    // The id doubles as the tab index that the base onClick reports to the
                    // selection listener.
                    tv.setId(i);
                    tv.setOnClickListener(this);
                    tv.setTitle(this.titles[i]);
                    this.titleViews.add(tv);
                    // Weight 1 with full size gives every title an equal share of the row.
                    cp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                    sl.addView(tv, cp);
                    i++;
                } else {
                    // Added first so the row is child 0, which findTitle and setChecked expect.
                    addView(sl, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    this.scrollContainer = new LinearLayout(getContext());
                    this.scrollContainer.setOrientation(LinearLayout.HORIZONTAL);
                    this.scrollLine = new View(getContext());
                    this.scrollLine.setBackgroundResource(getScrollLineBgColor());
                    // The indicator is one tab wide, e.g. 300 px over 3 titles gives 100 px,
                    // matching the step used by scrollByOffset.
                    cp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.hall_titles_width) / this.titles.length, getResources().getDimensionPixelSize(R.dimen.hall_titles_line_height));
                    this.scrollContainer.addView(this.scrollLine, cp);
                    LayoutParams ccp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    ccp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                    addView(this.scrollContainer, ccp);
                    return;
                }
            }
        }
    }

    public void setTitleText(int titleIndex, String text) {
        HallMetroLineTitle title = findTitle(titleIndex);
        if (title != null) {
            title.setTitle(text);
        }
    }

    public void setTitleNewVisible(int titleIndex, boolean visible) {
        // Indexes past the last title are ignored.
        if (this.titleViews != null && titleIndex < this.titleViews.size()) {
            this.titleViews.get(titleIndex).setNewVisible(visible);
        }
    }

    public void hideScrollLine() {
        if (this.scrollLine != null) {
            // INVISIBLE keeps the line's space in the layout, unlike GONE.
            this.scrollLine.setVisibility(View.INVISIBLE);
        }
    }

    public void hideTitleIcon(int position) {
        HallMetroLineTitle title = findTitle(position);
        if (title != null) {
            title.hideIcon();
        }
    }
}

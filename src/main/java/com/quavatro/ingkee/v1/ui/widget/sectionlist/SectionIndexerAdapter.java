/*
 * Abstract list adapter that marks rows as section rows by text. getSectionForPosition finds the
 * label in sections that equals a row's text from getItemText, and getPositionForSection finds the
 * first row whose text equals a given label. Both scan linearly, and getRowType combines them.
 * sections must be set before any of these are called.
 */
package com.quavatro.ingkee.v1.ui.widget.sectionlist;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

/**
 * 支持SectionIndexer的ListAdapter
 */
public abstract class SectionIndexerAdapter<T> extends ArrayListAdapter<T> implements AbsListView.OnScrollListener, SectionIndexer {

    public String[] sections;

    public SectionIndexerAdapter(Activity activity) {
        super(activity);
    }

    /**
     * @param position 指定列表行位置
     * @return 行类型 0:无效 1:普通行 2:索引行 (分组行)
     */
    public int getRowType(int position) {

        if (position < 0) {
            return 0;
        }
        if (getCount() == 0) {
            return 0;
        }

        // For example, with sections {"A","B"} and rows "A","x","B", row 0 is in section 0 and
        // section 1 starts at row 2; since 0 is not 2 minus 1, it returns 1. Row 1 matches no
        // label, so it returns 0.
        int section = getSectionForPosition(position);
        if (section == -1 || section > sections.length) {
            return 0;
        }

        int sectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
        if (sectionPosition != -1 && position == (sectionPosition - 1)) {
            return 2;
        }
        return 1;
    }

    /**
     * * 设置分组头显示文本
     *
     * @param v       索引行绘图组件(应该是TextView)
     * @param section 指定列表行位置
     */
    public void bindSectionText(View v, int section) {
        // Passes section to getItemText as a row position, and casts v, so a view that is not a
        // TextView throws ClassCastException.
        String s = this.getItemText(section);
        ((TextView) v).setText(s);
    }

    public abstract String getItemText(int section);

    /**
     * @param section 指定分组位置(position是由getSectionForPosition得到)
     * @return 分组行位置
     */
    public int getPositionForSection(int section) {

        // Returns -1 when section is past the last label or no row text matches; when several rows
        // match, the first one wins.
        if (section < this.sections.length) {
            String l = sections[section];

            for (int i = 0; i < this.items.size(); i++) {
                String secItem = this.getItemText(i);
                if (l.equals(secItem)) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * @param position 指定列表行位置
     * @return 行所属分组位置
     */
    public int getSectionForPosition(int position) {
        // Returns -1 when the row's text matches no label, which getRowType reports as type 0.
        String secItem = this.getItemText(position);
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(secItem)) {
                return i;
            }
        }
        return -1;
    }

}

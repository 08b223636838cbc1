/*
 * Adds up the measured row heights and dividers of a list, so it can be sized to show every row.
 */
package com.quavatro.ingkee.common.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Content height of a list: every row measured at the list's width, plus the dividers.
 */
public class ListViewUtil {

    public static int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // Rows are measured at most as wide as the list, so they wrap text as on screen. A list
        // not laid out yet has width 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // n rows have n - 1 dividers: 3 rows of 40 px with 2 px dividers give 120 + 4 = 124. An
        // empty adapter gives 0.
        return height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }
}

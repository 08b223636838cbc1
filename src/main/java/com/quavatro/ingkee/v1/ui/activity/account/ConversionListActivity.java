/*
 * Reads the "POINT" int extra from the launching intent and passes it as the page index to
 * ConversionListView, shown through the one-page swipeback base.
 */
package com.quavatro.ingkee.v1.ui.activity.account;

import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.ConversionListView;

public class ConversionListActivity extends OnePageSwipebackActivity {
    public static final String TAG = ConversionListActivity.class.getSimpleName();

    @Override
    protected void initPage() {
        // If the extra is missing, getIntExtra falls back to 0.
        int jumpIndex = getIntent().getIntExtra("POINT", 0);
        ViewParam param = new ViewParam();
        param.index = jumpIndex;
        showPage(ConversionListView.class, param);
    }
}

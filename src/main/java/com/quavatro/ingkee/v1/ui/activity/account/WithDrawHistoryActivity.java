/*
 * Shows WithDrawHistoryView as its single page through showPage, passing a null parameter and
 * reading nothing from the intent.
 */
package com.quavatro.ingkee.v1.ui.activity.account;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.WithDrawHistoryView;

public class WithDrawHistoryActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        showPage(WithDrawHistoryView.class, null);
    }
}

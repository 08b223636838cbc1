/*
 * Opens a search result list in a swipe-back page, passing the "keyword" string extra as
 * ViewParam.data to SearchFriendListView.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.search.SearchFriendListView;

public class SearchFriendActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        // A missing extra gives null, which is logged as "keyword:null" and passed on unchanged.
        String keyword = getIntent().getStringExtra("keyword");
        InKeLog.logInfo("OnePageSwipebackActivity", "keyword:" + keyword);
        ViewParam param = new ViewParam();
        param.data = keyword;
        showPage(SearchFriendListView.class, param);
    }
}

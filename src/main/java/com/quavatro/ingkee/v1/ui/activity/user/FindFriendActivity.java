/*
 * Opens a swipe-back page showing FindFriendView. It forwards two launch-intent extras: whether
 * the screen came from a user push, and the push user type.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.os.Bundle;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.search.FindFriendView;

public class FindFriendActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        boolean fromUserPush = getIntent().getBooleanExtra("from_user_push", false);
        // A missing "push_user_type" becomes -1 and a missing "from_user_push" becomes false, so
        // the view gets both keys on every launch.
        int userType = getIntent().getIntExtra("push_user_type", -1);
        InKeLog.logInfo("FindFriendActivity", "fromUserPush:" + fromUserPush + "userType:" + userType);
        ViewParam param = new ViewParam();
        // The values go into a fresh Bundle under the same keys and travel in ViewParam.extras,
        // not in data.
        Bundle extras = new Bundle();
        extras.putBoolean("from_user_push", fromUserPush);
        extras.putInt("push_user_type", userType);
        param.extras = extras;
        showPage(FindFriendView.class, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

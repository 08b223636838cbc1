/*
 * Shows a user list in a swipe-back page. initPage passes the "friend_type" extra as
 * ViewParam.type and the "userid" extra as data to UserListView. onDestroy calls
 * Navigator.startIfNotAlive after the base teardown.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.os.Bundle;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.user.UserListView;

public class UserListActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        String friendType = getIntent().getStringExtra("friend_type");
        // A missing userid becomes 0 and a missing friend_type becomes null; both are passed on
        // unchecked.
        int userid = getIntent().getIntExtra("userid", 0);
        InKeLog.logInfo("UserListActivity", "friendType:" + friendType + "userid:" + userid);
        ViewParam param = new ViewParam();
        param.type = friendType;
        param.data = Integer.valueOf(userid);
        showPage(UserListView.class, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Navigator.startIfNotAlive(this);
    }
}

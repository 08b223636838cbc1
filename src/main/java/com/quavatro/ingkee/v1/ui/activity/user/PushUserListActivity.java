/*
 * Shows the signed-in user's fans list in a swipe-back page. onCreate checks login through
 * UserManager and finishes the activity if that check fails. initPage fills a ViewParam with type
 * "type_fans" and the current uid for UserListView.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.os.Bundle;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.user.UserListView;

public class PushUserListActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        ViewParam param = new ViewParam();
        param.type = "type_fans";
        // The uid comes from UserManager rather than the intent, so launch extras cannot choose
        // which user's fans are listed.
        param.data = UserManager.getInstance().getUid();
        showPage(UserListView.class, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When requireLogin returns false the activity finishes. Otherwise the type 2 user log is
        // sent only when running outside the main process.
        if (!UserManager.getInstance().requireLogin(this)) {
            finish();
        } else if (!InKeApplication.getInstance().isMainProcess()) {
            LogReporter.getInstance().sendUserLog(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls Navigator.startIfNotAlive with this activity once the base teardown completes.
        Navigator.startIfNotAlive(this);
    }
}

/*
 * Opens another user's home page in a swipe-back activity. initPage reads the target user id and a
 * private-chat flag from the intent and hands both to OtherUserHomeView through one ViewParam.
 * onDestroy then calls Navigator.startIfNotAlive with this activity.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.os.Bundle;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.main.my.OtherUserHomeView;

public class OtherUserHomeActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        int userid = getIntent().getIntExtra("userid", 0);
        boolean fromPrivateChat = getIntent().getBooleanExtra("from_private_chat", false);
        InKeLog.logInfo("OnePageSwipebackActivity", "userid:" + userid + "fromPrivateChat:" + fromPrivateChat);
        // A user log of type 2 goes out only when the id is not -1 and the app is not in its main
        // process; a missing extra gives 0, which still passes the id check.
        if (userid != -1 && !InKeApplication.getInstance().isMainProcess()) {
            LogReporter.getInstance().sendUserLog(2);
        }
        ViewParam param = new ViewParam();
        param.data = Integer.valueOf(userid);
        // shift carries the private-chat flag, which is false when the extra is absent.
        param.shift = fromPrivateChat;
        showPage(OtherUserHomeView.class, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the base teardown finishes before Navigator is called.
        Navigator.startIfNotAlive(this);
    }
}

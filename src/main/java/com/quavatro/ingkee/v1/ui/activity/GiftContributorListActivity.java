/*
 * Shows the contributor list for one user by reading the "userid" int extra and handing it to
 * RoomGiftContributorListView through showPage. Outside the main process it also sends a user log
 * first.
 */
package com.quavatro.ingkee.v1.ui.activity;

import android.os.Bundle;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.view.room.RoomGiftContributorListView;

/**
 * 贡献榜中单个主播的贡献用户
 * 
 */
public class GiftContributorListActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        // A missing extra yields 0, not -1. So a missing id still passes the check below: 0 != -1
        // is true, and the log is sent.
        int userid = getIntent().getIntExtra("userid", 0);
        InKeLog.logInfo("GiftContributorListActivity", "userid:" + userid);
        
        // The log goes out only when this code runs in a process other than the main one and the
        // id is not -1.
        if(userid != -1 && !InKeApplication.getInstance().isMainProcess()){
            LogReporter.getInstance().sendUserLog(2);
        }
        ViewParam viewParam = new ViewParam();
        viewParam.data = userid;
        showPage(RoomGiftContributorListView.class, viewParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the navigator check runs once this activity has been
        // torn down.
        Navigator.startIfNotAlive(this);
    }
}

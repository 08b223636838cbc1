/*
 * Opens the live records list for one user in a swipe-back page, boxing the "userid" extra into
 * ViewParam.data for UserLiveRecordsView.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.os.Bundle;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.main.my.UserLiveRecordsView;

public class UserLiveRecordsActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        // A missing extra yields 0, which is logged and passed to the view unchanged.
        int userid = getIntent().getIntExtra("userid", 0);
        InKeLog.logInfo("OnePageSwipebackActivity", "userid:" + userid);
        ViewParam param = new ViewParam();
        param.data = Integer.valueOf(userid);
        showPage(UserLiveRecordsView.class, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

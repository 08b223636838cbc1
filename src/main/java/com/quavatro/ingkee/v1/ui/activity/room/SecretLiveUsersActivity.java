/*
 * Opens a swipe-back page listing users for one user id. initPage reads the "user_id" extra, logs
 * it, boxes it into ViewParam.data and passes it to showPage with SecretLiveUserListView.
 */
package com.quavatro.ingkee.v1.ui.activity.room;

import android.os.Bundle;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.room.SecretLiveUserListView;

public class SecretLiveUsersActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        // A missing extra defaults to 0, which is logged and passed on unchanged.
        int intExtra = getIntent().getIntExtra("user_id", 0);
        InKeLog.logInfo("SecretLiveUsersActivity", "userid:" + intExtra);
        ViewParam viewParam = new ViewParam();
        viewParam.data = Integer.valueOf(intExtra);
        showPage(SecretLiveUserListView.class, viewParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

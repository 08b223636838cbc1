/*
 * Opens the message do-not-disturb settings as UserNotifyViewImpl in a swipe-back page; showPage
 * gets a null ViewParam, so the view receives no launch data.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.os.Bundle;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.setting.UserNotifyViewImpl;

public class UserSettingMsgNoDisturbActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        showPage(UserNotifyViewImpl.class, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

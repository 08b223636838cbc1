package com.quavatro.ingkee.v1.ui.activity.user;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.user.UserSettingView;

/**
 * Settings: single-page host for UserSettingView, shown without parameters.
 */
public class UserSettingActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        showPage(UserSettingView.class, null);
    }
}

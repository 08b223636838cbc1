/*
 * Opens UserAccountSafeView in a swipe-back page with a null ViewParam, so the view receives no
 * launch data.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.os.Bundle;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.user.UserAccountSafeView;

public class UserAccountSafeActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        showPage(UserAccountSafeView.class, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

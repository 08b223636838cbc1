/*
 * Opens a swipe-back page showing MyGainView; no ViewParam is built, so showPage gets null and the
 * view receives no launch data.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.os.Bundle;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.MyGainView;

public class MyGainActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        showPage(MyGainView.class, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

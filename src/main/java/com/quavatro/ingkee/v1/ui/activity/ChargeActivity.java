/*
 * Opens the charge page by reading the "enter_type" string extra from the launching intent,
 * wrapping it in a ViewParam and passing it to showPage, which places a ChargeView in the
 * swipe-back container.
 */
package com.quavatro.ingkee.v1.ui.activity;

import android.os.Bundle;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.view.account.ChargeView;

/**
 * 充值页面入口
 * 
 */
public class ChargeActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        // If the intent has no "enter_type" extra this is null, and the null is passed on to
        // ChargeView unchanged.
        String enterType = getIntent().getStringExtra("enter_type");
        InKeLog.logInfo("OnePageSwipebackActivity", "enterType:" + enterType);
        ViewParam viewParam = new ViewParam();
        viewParam.data = enterType;
        showPage(ChargeView.class, viewParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown, so the navigator check happens once this activity is
        // already destroyed.
        Navigator.startIfNotAlive(this);
    }
}

/*
 * Shows FirstWithdrawCashStepTwo as its single page through showPage, passing a null parameter and
 * reading no extras.
 */
package com.quavatro.ingkee.v1.ui.activity.account;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.FirstWithdrawCashStepTwo;

public class FirstWithdrawCashStepTwoActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        showPage(FirstWithdrawCashStepTwo.class, null);
    }
}

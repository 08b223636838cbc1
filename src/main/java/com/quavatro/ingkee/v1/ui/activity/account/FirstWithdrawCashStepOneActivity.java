/*
 * Shows FirstWithdrawCashStepOne as its single page through showPage, passing a null parameter and
 * reading no extras.
 */
package com.quavatro.ingkee.v1.ui.activity.account;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.FirstWithdrawCashStepOne;

public class FirstWithdrawCashStepOneActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        showPage(FirstWithdrawCashStepOne.class, null);
    }
}

/*
 * Shows FirstWithdrawCashBindPhoneNum as its single page through showPage, with a null parameter
 * and no intent extras read.
 */
package com.quavatro.ingkee.v1.ui.activity.account;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.FirstWithdrawCashBindPhoneNum;

public class FirstWithdrawCashBindPhoneNumActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        showPage(FirstWithdrawCashBindPhoneNum.class, null);
    }
}

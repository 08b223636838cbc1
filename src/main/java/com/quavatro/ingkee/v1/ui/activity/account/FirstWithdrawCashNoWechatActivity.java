/*
 * Shows FirstWithdrawCashNoWechat as its single page through showPage, with a null parameter and
 * no intent extras read.
 */
package com.quavatro.ingkee.v1.ui.activity.account;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.FirstWithdrawCashNoWechat;

public class FirstWithdrawCashNoWechatActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        showPage(FirstWithdrawCashNoWechat.class, null);
    }
}

/*
 * Unpacks a serializable "result_data" model and an "account" string from the intent, logs them,
 * and hands both to WithDrawCashSuccessView in one ViewParam.
 */
package com.quavatro.ingkee.v1.ui.activity.account;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.pay.ConversionMoneyModel;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.WithDrawCashSuccessView;

public class WithDrawCashSuccessActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        ConversionMoneyModel model = (ConversionMoneyModel) getIntent().getSerializableExtra("result_data");
        String account = getIntent().getStringExtra("account");
        InKeLog.logInfo("WithDrawCashSuccessActivity", "handleIntent:model:" + model + "account:" + account);
        ViewParam param = new ViewParam();
        param.data = model;
        // The account string is carried in the type slot and, like the model, is null when its
        // extra is missing.
        param.type = account;
        showPage(WithDrawCashSuccessView.class, param);
    }
}

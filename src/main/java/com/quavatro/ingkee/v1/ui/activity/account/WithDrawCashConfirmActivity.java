/*
 * Unpacks a serializable "bind_model" and an int "money" from the intent, logs both, and forwards
 * them in one ViewParam to WithDrawCashConfirmView.
 */
package com.quavatro.ingkee.v1.ui.activity.account;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.pay.ConversionIsBindModel;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.account.WithDrawCashConfirmView;

public class WithDrawCashConfirmActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        // The cast expects a ConversionIsBindModel, and an absent extra arrives as null and is
        // passed on unchanged.
        ConversionIsBindModel conversionIsBindModel = (ConversionIsBindModel) getIntent().getSerializableExtra("bind_model");
        int money = getIntent().getIntExtra("money", 0);
        InKeLog.logInfo("OnePageSwipebackActivity", "handleIntent:conversionIsBindModel:" + conversionIsBindModel + "money:" + money);
        ViewParam param = new ViewParam();
        param.data = conversionIsBindModel;
        // The amount is carried in the index slot and is 0 when no "money" extra was sent.
        param.index = money;
        showPage(WithDrawCashConfirmView.class, param);
    }
}

/*
 * Opens UserHomeSavePortraitView in a swipe-back activity. It passes the UserModel stored as the
 * serializable "user_info" extra through ViewParam.data.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;
import com.quavatro.ingkee.v1.ui.view.user.UserHomeSavePortraitView;

public class OtherUserHomeSavePortraitActivity extends OnePageSwipebackActivity {
    @Override
    protected void initPage() {
        // The cast throws ClassCastException if the extra holds another type. A missing extra
        // yields null, which is logged and passed on as is.
        UserModel user = (UserModel) getIntent().getSerializableExtra("user_info");
        InKeLog.logInfo("UserHomeSavePortraitActivity", "user:" + user);
        ViewParam param = new ViewParam();
        param.data = user;
        showPage(UserHomeSavePortraitView.class, param);
    }
}

/*
 * Hosts EditHomePageView and routes activity results back through this activity. initPage copies
 * two string extras into a ViewParam. onActivityResult acts on two request codes, and only when
 * the result is RESULT_OK. The image branch for code 2035 reads the static imageUri, which this
 * class never assigns, so it must be set before that request is started.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.chat.ui.home.EditHomePageView;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboShareManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;

public class UserInfoEditActivity extends OnePageSwipebackActivity {
    /**
     * Static, so it is shared by every instance and outlives a recreated activity for as long as
     * the process lives; it is read only in the 2035 branch.
     */
    public static Uri imageUri = null;

    @Override
    protected void initPage() {
        ViewParam param = new ViewParam();
        Intent intent = getIntent();
        // The local image url extra goes into title and the "from" extra into road_ids; each is
        // null when absent.
        param.title = intent.getStringExtra("transforImageUrlFromLocal");
        param.road_ids = intent.getStringExtra("from");
        Log.i("abc", "title=" + param.title);
        showPage(EditHomePageView.class, param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        InKeLog.logInfo("UserInfoEditView", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2035:
                    // Sends the image found at imageUri using this.mHandler and the value 3;
                    // mHandler comes from the base activity.
                    AppUtils.sendImageFromUri(this, imageUri, this.mHandler, 3);
                    break;
            }
            // A second switch on the same code. For 2035 it hits default and returns, so the image
            // branch and the sign-in branch never both run for one result.
            switch (requestCode) {
                case 32973:
                    // For 32973 the result reaches the sign-in handler held by WeiboShareManager
                    // only when that handler is not null; otherwise the result is dropped.
                    if (WeiboShareManager.getInstance().ssoHandler != null) {
                        WeiboShareManager.getInstance().ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Navigator.startIfNotAlive(this);
    }
}

/*
 * Opens the invite page by reading the "sharemodel" serializable extra and passing it to
 * InviteView through showPage. When the extra is absent, a null ShareModel is passed on.
 */
package com.quavatro.ingkee.v1.ui.activity;

import android.os.Bundle;

import com.quavatro.ingkee.entity.user.ShareModel;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.view.account.InviteView;

public class InviteFriendActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        ShareModel shareModel = (ShareModel) getIntent().getSerializableExtra("sharemodel");
        showPage(InviteView.class, new ViewParam().setData(shareModel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

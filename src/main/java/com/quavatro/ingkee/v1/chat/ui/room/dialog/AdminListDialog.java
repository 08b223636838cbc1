/*
 * Shows an AdminListView inside a dialog that uses the RightShowDialog style, and closes the
 * dialog when the view's back button is tapped.
 */
package com.quavatro.ingkee.v1.chat.ui.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.ui.room.view.AdminListView;

/**
 * 管理员列表的对话框
 */

public class AdminListDialog extends Dialog implements View.OnClickListener {

    private AdminListView adminListView;

    public AdminListDialog(Context context) {
        super(context, R.style.RightShowDialog);
        setContentView(R.layout.dialog_admin_list);
        adminListView = (AdminListView) findViewById(R.id.admin_list);
        // Must come before setBackClickListener, because the view assigns its back button only
        // inside onShow.
        adminListView.onShow();
        // Replaces the back-button listener that onShow installed, so back taps reach this
        // dialog's onClick.
        adminListView.setBackClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back: {
                // Only the back id is handled; clicks from any other view are ignored.
                dismiss();
                break;
            }
        }
    }
}

/*
 * A dialog in which every click, whatever view sent it, is reported to the analytics agent and
 * logged, then opens the gains screen for the owner activity and dismisses the dialog. The
 * constructor registers no listeners.
 */
package com.quavatro.ingkee.v1.ui.view.main.dialog;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

public class WeChatRedPacketDialog extends CommonDialog {

    public WeChatRedPacketDialog(Context context) {
        super(context);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        InKeLog.logInfo("WechatRedPacketDialog", "img_open");
        com.quavatro.ingkee.v1.core.nav.Navigator.openMyGain(getOwnerActivity());
        dismiss();
    }
}

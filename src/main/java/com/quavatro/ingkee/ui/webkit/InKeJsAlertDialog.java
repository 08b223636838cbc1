package com.quavatro.ingkee.ui.webkit;

import android.content.Context;
import android.content.DialogInterface;

import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;

/**
 * 与javascript交互使用的弹窗.
 *
 */
public class InKeJsAlertDialog extends TipDialogOneButton implements DialogInterface.OnDismissListener {

    public InKeJsAlertDialog(Context context) {
        super(context);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Any dismissal, including back or an outside touch, reports onClick, so this alert
        // never signals a cancel.
        if (dialog != null && this.listener != null) {
            this.listener.onClick(this);
        }
    }
}

package com.alipay.sdk.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Stand-in for a missing class of the Alipay SDK fragment (not served): the back key closes an alert;
// other keys go on to the dialog.
final class DialogKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        dialog.dismiss();
        return true;
    }
}

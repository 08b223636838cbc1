/*
 * Dismisses the dialog on a button press, then stops and releases the circle controller that the
 * owning CircleDialog's manager returns.
 */
package com.growingio.android.sdk.circle;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final CircleDialog owner;

    DialogClickListener(CircleDialog dialog) {
        this.owner = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Stop runs before release, so the controller ends circling before its resources are let
        // go.
        this.owner.manager.getCircleController().stopCircle();
        this.owner.manager.getCircleController().release();
    }

}

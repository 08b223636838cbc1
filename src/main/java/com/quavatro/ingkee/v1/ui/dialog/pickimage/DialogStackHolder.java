/*
 * Static dialog stack and host activity shared by the picker dialogs, null until a
 * PickLocalImageDialog is built.
 */
package com.quavatro.ingkee.v1.ui.dialog.pickimage;

import android.app.Dialog;

import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;

import java.util.Stack;

public class DialogStackHolder {
    public static Stack<Dialog> dialogStack;
    public static IngKeeBaseActivity activity;
}

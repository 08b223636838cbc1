/*
 * Shows a Dialog with optional strings and reports whether one is showing.
 */
package com.quavatro.ingkee.v1.ui.controller;

import android.app.Dialog;

/**
 * dialog控制者
 */
public interface DialogController {
	public void show(Dialog dlg, String... strings);
	public boolean isShowing();
}

/*
 * Loading dialog with a settable message line that notifies an optional LoadingDismissListener
 * whenever dismiss is called.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.quavatro.ingkee.R;

public class LoadingDialog extends CommonDialog {

	public LoadingDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_loading);
		messageView = (TextView) findViewById(R.id.subtitle);
		handler = new Handler();
	}

	private TextView messageView;
	private Handler handler = null;

	public void setMessage(String msg) {
		messageView.setText(msg);
	}

	public static interface LoadingDismissListener {
		public void onDismiss();
	}

	private LoadingDismissListener dismissListener;

	@Override
	public void dismiss() {
		// super.dismiss runs first, so the listener hears about it only after the dialog has
		// closed.
		super.dismiss();
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

}

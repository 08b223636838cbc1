/*
 * Two-button tip dialog. Its title, content and button labels are set after construction, and
 * confirm and cancel clicks go to an optional TipDialogListener. Neither button dismisses the
 * dialog itself, so the listener must call dismiss for it to close; with no listener set, the
 * clicks do nothing.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;

public class TipDialog extends CommonDialog {

	public static interface TipDialogListener {

		public void onCancel(TipDialog mDialog);

		public void onConfirm(TipDialog mDialog);
	}

	protected TextView titleView;
	protected TextView contentView;
	protected Button confirmButton;
	protected Button cancelButton;

	public TipDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_tip);
		titleView = (TextView) findViewById(R.id.txt_title);
		contentView = (TextView) findViewById(R.id.txt_content);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
	}

	public static TipDialog create(Context context) {
		return new TipDialog(context);
	}

	/**
	 * GONE removes the title from layout entirely instead of leaving an empty gap.
	 */
	public void hideTitle() {
		titleView.setVisibility(View.GONE);
	}

	protected TipDialogListener listener;

	public void setListener(TipDialogListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Records the click with VdsAgent before dispatching on the view id.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.btn_confirm: {
			if (null != listener) {
				listener.onConfirm(this);
			}
			break;
		}
		case R.id.btn_cancel: {
			if (null != listener) {
				listener.onCancel(this);
			}
			break;
		}
		}
	}
}

/*
 * One-button notice dialog that can be cancelled by back press or an outside touch. Its button
 * goes to a TipDialogOneButtonListener if one is set, and otherwise just dismisses the dialog.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;

public class TipDialogOneButton extends CommonDialog implements
		View.OnClickListener {

	protected TextView titleView;
	protected TextView contentView;
	protected Button confirmButton;

	public TipDialogOneButton(Context context) {
		super(context);
		setContentView(R.layout.dialog_tip_onebutton);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		titleView = (TextView) findViewById(R.id.txt_title);
		contentView = (TextView) findViewById(R.id.txt_content);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
	}

	public static interface TipDialogOneButtonListener{
		/**
		 * Receives the dialog so the handler can dismiss it; once a listener is set, the button no
		 * longer closes the dialog on its own.
		 */
		public void onClick(Dialog dialog);
	}
	protected TipDialogOneButtonListener listener;
	public void setListener(TipDialogOneButtonListener listener) {
			this.listener = listener;
	}
	public static TipDialogOneButton create(Context context) {
		return new TipDialogOneButton(context);
	}

	public void hideTitle() {
		titleView.setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	public void setButtonText(String text) {
		confirmButton.setText(text);
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.btn_confirm: {
			if (null != listener) {
				listener.onClick(this);
			}else {
				this.dismiss();
			}
			break;
		}
		}
	}

}

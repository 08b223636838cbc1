/*
 * A digit-only amount entry dialog. Its EditText watcher callbacks send the digit-filtered text to
 * an InputTextWatchListener. When one character is inserted, they rewrite the field as digits plus
 * a fixed suffix. They also toggle whether confirm is clickable. That clickability check reads
 * exchangeNumView, not the edit field, so setExchangeNum drives the same gate through its own
 * watcher. Confirm parses the input's digits into a long for the InputTextActionListener, and
 * cancel only notifies it. The constructor asks for the soft keyboard 300 ms later on a shared
 * static handler.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;

public class InputTextDialog extends CommonDialog implements TextWatcher,
		OnKeyListener {

	/**
	 * 支持监听TextChanged操作
	 * 
	 */
	public static interface InputTextWatchListener {
		void onInputChanged(InputTextDialog dialog, String input);

		void onBeforeInput(InputTextDialog dialog, String sequence);
	}

	public static interface InputTextActionListener {
		void onCancel(InputTextDialog dialog);

		void onConfirm(InputTextDialog dialog, long exchangeNum);
	}

	protected InputTextWatchListener textListener;
	protected InputTextActionListener actionListener;

	private TextView titleView;
	private TextView contentView;
	private EditText inputEdit;
	private TextView exchangeNumView;
	private Button cancelButton;
	private Button confirmButton;

	/**
	 * Static, so every instance posts onto the one Handler created on the thread that first loaded
	 * this class.
	 */
	private static Handler delayHandler = new Handler();

	public InputTextDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_input_text);
		titleView = (TextView) findViewById(R.id.txt_title);
		contentView = (TextView) findViewById(R.id.txt_content);
		inputEdit = (EditText) findViewById(R.id.edit_exchange_num);
		inputEdit.addTextChangedListener(this);
		inputEdit.setOnKeyListener(this);
		exchangeNumView = (TextView) findViewById(R.id.txt_exchange_num);
		// Re-checks the confirm gate whenever the exchange amount changes: for example "12" makes
		// confirm clickable, while "0" or empty text makes it unclickable.
		exchangeNumView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!TextUtils.isEmpty(s.toString())
						&& Long.valueOf(StringUtils.filterDigits(exchangeNumView.getText().toString())) >= 1) {
					confirmButton.setClickable(true);
				} else {
					confirmButton.setClickable(false);
				}
			}
		});
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		// Starts unclickable until a watcher sees an exchange amount of at least 1.
		confirmButton.setClickable(false);
		// The keyboard request runs 300 ms after construction, whether or not show() has been
		// called by then.
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppUtils.showKeyboard(getContext(), inputEdit);
			}
		}, 300);
	}

	/**
	 * 清除输入框值
	 */
	public void clearInput() {
		// Setting empty text fires the watcher callbacks, so the text listener is notified and
		// confirm turns unclickable through the empty check.
		inputEdit.setText("");
	}

	public void setActionListener(InputTextActionListener listener) {
		this.actionListener = listener;
	}

	public void setTextListener(InputTextWatchListener listener) {
		this.textListener = listener;
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The listener is called unconditionally, so setTextListener must be called before any
		// text change; it receives only the digits.
		textListener.onInputChanged(this, StringUtils.filterDigits(s.toString()));
		// The field decides emptiness, but the amount comes from exchangeNumView: input "5" plus
		// suffix with exchange text "10" makes confirm clickable.
		if (!TextUtils.isEmpty(s.toString())
				&& Long.valueOf(StringUtils.filterDigits(exchangeNumView
						.getText().toString())) >= 1) {
			confirmButton.setClickable(true);
		} else {
			confirmButton.setClickable(false);
		}
	}

	public String getInput() {
		return inputEdit.getText().toString();
	}

	public void setExchangeNum(String exchangeNum) {
		exchangeNumView.setText(exchangeNum);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Passes the raw text before the change, suffix included, not filtered to digits.
		textListener.onBeforeInput(this, s.toString());
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.btn_confirm: {
			if (actionListener != null) {
				// Empty input sends nothing; otherwise the digits, e.g. 120 from "120" plus
				// suffix, become the confirm amount.
				if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
					actionListener.onConfirm(this, Long.valueOf(StringUtils.filterDigits(inputEdit
							.getText().toString())));
				}
			}
			break;
		}
		case R.id.btn_cancel: {
			if (actionListener != null) {
				actionListener.onCancel(this);
			}
			break;
		}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A delete key press wipes the whole field rather than one character, and returning true
		// consumes the event so the EditText does not delete as well.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			clearInput();
			return true;
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String transText = StringUtils.filterDigits(s.toString());
		// Only a one-character insertion triggers the rewrite, and the rewrite's own callback has
		// a count of at least two, so it does not recurse. Typing "3" after "12" plus suffix gives
		// "123" plus suffix, with the cursor at the end.
		if ((1 == count)) {
			inputEdit.setText(transText + "映票");
			inputEdit.setSelection(inputEdit.getText().toString().length());
		}
	}
}

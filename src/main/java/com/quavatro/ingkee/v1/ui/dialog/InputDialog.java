/*
 * Text entry dialog with a title, back and save buttons, a clear icon, a remaining-character
 * counter and a tip line. Each edit recomputes leftCount from maxLength. Save refuses when
 * leftCount is negative; otherwise it passes the trimmed text, the dialog and leftCount to the
 * InputListener. The keyboard is requested 300 ms after construction and hidden on dismiss.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;

/**
 * 编辑弹窗
 *
 */
public class InputDialog extends Dialog implements TextWatcher, OnClickListener {

	/**
	 * 输入弹窗事件监听
	 */
	public interface InputListener {
		/**
		 * 保存事件监听
		 * 
		 * @param input
		 *            输入内容
		 * @param dlg
		 *            当前弹窗
		 * @param leftCount
		 *            还剩字符数
		 */
		public void onSave(String input, Dialog dlg, int leftCount);
	}

	/**
	 * Zero until setMaxLength is called; with that default, any typed text makes leftCount
	 * negative and save shows the too-many-words tip.
	 */
	private int maxLength;
	/**
	 * Recomputed only in afterTextChanged and starts at 0, so saving before any edit passes the
	 * check.
	 */
	private int leftCount;
	private int minLines = 1;

	private ImageButton backButton;
	private TextView titleView;
	private Button saveButton;
	private TextView leftCountView;
	private EditText editText;
	private TextView tipView;
	private ImageView clearButton;

	private InputListener listener;
	private Context context;
	/**
	 * Created at class load with no Looper argument and shared by every instance, so it posts to
	 * the loading thread's looper.
	 */
	private static Handler handler = new Handler();

	public InputDialog(Context context) {
		super(context, R.style.BottomShowDialog);// dialog_theme
		this.context = context;
		setCancelable(true);// 设置是否可以取消对话框。
		setCanceledOnTouchOutside(true);

		this.setContentView(R.layout.dialog_input);

		backButton = (ImageButton) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) this.findViewById(R.id.title);
		saveButton = (Button) this.findViewById(R.id.rbtn);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(StringUtils.getString(R.string.global_save));
		saveButton.setOnClickListener(this);
		editText = (EditText) this.findViewById(R.id.edit);
		editText.addTextChangedListener(this);
		leftCountView = (TextView) this.findViewById(R.id.txt_leftcount);
		tipView = (TextView) this.findViewById(R.id.txt_tip);
		clearButton = (ImageView) this.findViewById(R.id.del);
		clearButton.setOnClickListener(this);

		getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.global_background)));

		// Posted from the constructor, so the keyboard request fires 300 ms later whether or not
		// show() was called.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppUtils.showKeyboard(getContext(), editText);
			}
		}, 300);
	}

	/**
	 * 设置最大长度
	 */
	public void setMaxLength(int maxLength) {
		// Call this before setText: the counter shows the full maxLength here regardless of
		// existing text, and only the next edit corrects it. setFilters replaces editText's whole
		// filter array with this single length filter.
		this.maxLength = maxLength;
		leftCountView.setText(String.valueOf(this.maxLength));
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });
	}

	/**
	 * 设置事件监听
	 */
	public void setListener(InputListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置内容
	 */
	public void setText(String text, Object... args) {
		if (text == null) {
			text = "";
		}

		editText.setText(text);
		
		try{
			// Puts the cursor at the end; the catch covers an index past the stored text, as when
			// the length filter cut it short.
			editText.setSelection(text.length());
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// A call with no extra arguments passes an empty array, not null, so only an explicit null
		// selects all. For example, setText("abc", (Object[]) null) selects 0..3.
		if (args == null) {
			editText.setSelection(0, text.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		leftCount = maxLength - s.length();
		leftCountView.setText(String.valueOf(leftCount));
		// The clear icon is managed only in single-line mode, where it shows while the text is
		// non-empty.
		if (minLines <= 1)
			clearButton.setVisibility((s.toString().length() > 0) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置最小行数
	 */
	public void setMinLines(int lines) {
		this.minLines = lines;
		editText.setMinLines(lines);
		// More than one line swaps the clear icon for the counter; one or fewer does the reverse.
		clearButton.setVisibility(lines > 1 ? View.GONE : View.VISIBLE);
		leftCountView.setVisibility(lines > 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置提示
	 */
	public void setTip(String tip) {
		tipView.setText(tip);
	}

	@Override
	public void dismiss() {
		// Casts context to Activity, so a dialog built with any other context throws here.
		AppUtils.hideKeyboard((Activity) context);
		super.dismiss();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.del:
			// Empty text fires afterTextChanged, which resets leftCount to maxLength and hides the
			// clear icon in single-line mode.
			editText.setText("");
			break;
		case R.id.rbtn:
			if (leftCount < 0) {
				DialogUtils.showOneButtonTip(context, StringUtils.getString(R.string.userhome_edit_toomany_words_prefix) + maxLength
						+ StringUtils.getString(R.string.userhome_edit_toomany_words_suffix));
			} else if (listener != null) {
				// The count is taken before trimming. For example, "  hi " with maxLength 10
				// reports leftCount 5 while content is "hi".
				String content = editText.getText().toString().trim();
				listener.onSave(content, this, leftCount);
			}
			break;
		case R.id.back:
			// Both runnables have zero delay and run in posting order after this click returns.
			// The keyboard is hidden first, then dismiss hides it again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AppUtils.hideKeyboard((Activity) context);
				}
			}, 0);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputDialog.this.dismiss();
				}
			}, 0);
			break;
		}
	}

}

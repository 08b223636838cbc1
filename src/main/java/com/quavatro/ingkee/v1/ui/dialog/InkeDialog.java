/*
 * Confirm/cancel dialog on CommonDialog with a title, content text and two buttons. Both buttons
 * only forward to a DialogListener along with the dialog; nothing here dismisses it, so the
 * listener must. With no listener, taps do nothing. showSingleButton turns the dialog into a
 * one-button notice.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;

public class InkeDialog extends CommonDialog {
	
	public interface DialogListener{
		public void onConfirm(InkeDialog dlg);
		public void onCancel(InkeDialog dlg);
	}

	private TextView titleView;
	private TextView contentView;
	private Button cancelButton;
	private Button confirmButton;
	private View divider ;
	protected DialogListener listener;

	/**
	 * The layout is set before the lookups, and the divider is kept so showSingleButton can hide
	 * it.
	 */
	public InkeDialog(Context context) {
		super(context);
		this.setContentView(R.layout.dialog_inke);
		titleView = (TextView) this.findViewById(R.id.txt_title);
		contentView = (TextView) this.findViewById(R.id.txt_content);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		
		divider = this.findViewById(R.id.view_divide);
	}
	
	/**
	 * 将界面切换成单个按钮用来提示
	 */
	public void showSingleButton() {
		// Hides cancel and the divider, then swaps confirm's background, leaving confirm as the
		// only action.
		divider.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		confirmButton.setBackgroundResource(R.drawable.bg_btn_right_yellow_selector);
	}

	/**
	 * 设置事件监听 
	 */
	public void setListener(DialogListener listener) {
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
	public void setContent(String content) {
		contentView.setText(content);
	}
	
	/**
	 * 设置取消文字 
	 */
	public void setCancelText(String text) {
		cancelButton.setText(text);
	}
	
	/**
	 * 设置确定文字 
	 */
	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.btn_confirm :
			if(listener!=null){
				listener.onConfirm(this);
			}
			break ;
		case R.id.btn_cancel :
			if(listener!=null){
				listener.onCancel(this);
			}
			break ;
		}
	}

}

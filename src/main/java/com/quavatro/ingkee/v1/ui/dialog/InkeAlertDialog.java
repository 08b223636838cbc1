/*
 * General alert with a title, content text, two buttons and a close icon, all of whose texts the
 * caller sets after construction. Button taps go to an AlertListener along with the dialog, so the
 * listener decides whether to dismiss. Only the close icon dismisses on its own.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;

/**
 * 通用AlertDialog 
 */
public class InkeAlertDialog extends CommonDialog {
	
	public static interface AlertListener{
		public void onLeftClick(InkeAlertDialog dlg);
		public void onRightClick(InkeAlertDialog dlg);
	}

	private TextView titleView;
	private TextView contentView;
	private Button leftButton;
	private Button rightButton;
	private ImageView closeView;
	protected AlertListener listener;

	/**
	 * Every lookup needs the layout set just before it. The dialog is passed as the click listener
	 * of the close icon and both buttons, so onClick below receives all three.
	 */
	public InkeAlertDialog(Context context) {
		super(context, R.style.InkeAlertDialog);
		this.setContentView(R.layout.dialog_alert);
		titleView = (TextView) this.findViewById(R.id.tv_dialog_title);
		closeView = (ImageView) this.findViewById(R.id.iv_dialog_close);
		contentView = (TextView) this.findViewById(R.id.tv_dialog_content);
		leftButton = (Button) this.findViewById(R.id.btn_dialog_left);
		rightButton = (Button) this.findViewById(R.id.btn_dialog_right);
		
		closeView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	/**
	 * 设置事件监听 
	 */
	public void setListener(AlertListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置标题 
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置关闭按钮是否可见
	 */
	public void setCloseVisible(boolean visible) {
		// GONE rather than INVISIBLE frees the icon's space in the layout.
		if(visible){
			closeView.setVisibility(View.VISIBLE);
		}else{
			closeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置内容 
	 */
	public void setContent(String content) {
		contentView.setText(content);
	}

	/**
	 * 设置左边按钮文字 
	 */
	public void setLeftText(String text) {
		leftButton.setText(text);
	}

	/**
	 * 设置右边按钮文字 
	 */
	public void setRightText(String text) {
		rightButton.setText(text);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.iv_dialog_close :
			dismiss();
			break ;
		case R.id.btn_dialog_left :
			// Without a listener, the left and right buttons do nothing and the dialog stays open.
			if(listener!=null){
				listener.onLeftClick(this);
			}
			break ;
		case R.id.btn_dialog_right :
			if(listener!=null){
				listener.onRightClick(this);
			}
			break ;
		}
	}

}

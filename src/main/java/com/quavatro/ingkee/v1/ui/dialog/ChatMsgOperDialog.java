/*
 * Bottom sheet offering delete, copy and cancel for one MessageInfo. Delete and copy hand the
 * dialog and message to an OperListener, which then owns dismissing it. Without a listener those
 * taps only close the dialog; cancel or any other view always closes it.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.model.chat.MessageInfo;

/**
 * 聊天信息操作弹窗 
 */
public class ChatMsgOperDialog extends Dialog implements OnClickListener {
	
	/**
	 * 弹窗事件监听
	 */
	public static interface OperListener{
		public void onDelete(Dialog dlg, MessageInfo message);
		public void onCopy(Dialog dlg, MessageInfo message);
	}

	protected MessageInfo message;

	private TextView deleteView;
	private TextView copyView;
	private TextView cancelView;

	private OperListener listener;

	/**
	 * The layout must be set before the findViewById calls below, which would otherwise find
	 * nothing. The window is then given a transparent background, content height and bottom
	 * gravity.
	 */
	public ChatMsgOperDialog(Context context, MessageInfo msg) {
		super(context, R.style.BottomShowDialog);
		this.message = msg ;
		this.setContentView(R.layout.dialog_chatmsg_oper);
		
		Window w = this.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		//让背景变为透明  
		w.setBackgroundDrawable(new ColorDrawable());
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setGravity(Gravity.BOTTOM);
		
        this.setCancelable(true);//设置是否可以取消对话框。
        this.setCanceledOnTouchOutside(true);
		
		deleteView = (TextView) this.findViewById(R.id.txt_delete);
		deleteView.setOnClickListener(this);
		
		copyView = (TextView) this.findViewById(R.id.txt_copy_content);
		copyView.setOnClickListener(this);
		
		cancelView = (TextView) this.findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(this);
	}

	/**
	 * 隐藏拷贝功能 
	 */
	public void hideCopy(){
		// Hides the divider line along with the copy entry so no stray separator remains.
		this.findViewById(R.id.line_copy_content).setVisibility(View.GONE);
		copyView.setVisibility(View.GONE);
	}
	
	/**
	 * 设置事件监听 
	 */
	public void setListener(OperListener listener) {
		this.listener = listener;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.txt_delete :
			// This path does not dismiss; the listener must call dismiss on dlg itself.
			if(listener!=null){
				listener.onDelete(this, message);
			}else{
				this.dismiss();
			}
			break ;
		case R.id.txt_copy_content :
			if(listener!=null){
				listener.onCopy(this, message);
			}else{
				this.dismiss();
			}
			break ;
		case R.id.txt_cancel :
			this.dismiss();
			break ;
		default :
			this.dismiss();
		}
	}

}

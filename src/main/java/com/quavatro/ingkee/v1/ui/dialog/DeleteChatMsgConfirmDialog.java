/*
 * Confirmation dialog whose click handler passes message to a ConfirmListener when the delete view
 * is tapped, and closes itself for cancel or any other view.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.model.chat.MessageInfo;

public class DeleteChatMsgConfirmDialog extends Dialog implements OnClickListener {
	
	public static interface ConfirmListener{
		/**
		 * 删除 
		 */
		public void onConfirm(Dialog dlg, MessageInfo message);
	}

	protected MessageInfo message;

	private ConfirmListener listener;

	public DeleteChatMsgConfirmDialog(Context context) {
		super(context);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.txt_delete :
			// With no listener, delete just closes the dialog; with one, dismissing is left to
			// onConfirm.
			if(listener!=null){
				listener.onConfirm(this, message);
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

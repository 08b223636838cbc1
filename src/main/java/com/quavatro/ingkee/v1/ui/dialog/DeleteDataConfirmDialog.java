/*
 * Bottom-sheet delete confirmation for an arbitrary data object. The constructor stores data,
 * builds the layout and wires delete and cancel to onClick. Delete hands the dialog and data to
 * the ConfirmListener, which must dismiss it. Cancel, any other view or a missing listener simply
 * close the dialog.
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

/**
 * 删除确认弹窗
 *
 */
public class DeleteDataConfirmDialog extends Dialog implements OnClickListener {
	
	public static interface ConfirmListener{
		/**
		 * 删除 
		 */
		public void onConfirm(Dialog dlg, Object data);
	}

	protected Object data;

	private TextView deleteView;
	private TextView cancelView;
	private ConfirmListener listener;

	/**
	 * data may be any object and is passed as-is to onConfirm. The content view is set before the
	 * lookups so they find the layout's delete and cancel views.
	 */
	public DeleteDataConfirmDialog(Context context, Object data) {
		super(context, R.style.BottomShowDialog);
		this.data = data ;
		this.setContentView(R.layout.dialog_delete_confirm);
		
		Window w = this.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		//让背景变为透明
		w.setBackgroundDrawable(new ColorDrawable());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setGravity(Gravity.BOTTOM);
		
        this.setCancelable(true);//设置是否可以取消对话框。
        // Back presses and outside touches cancel the dialog without any listener call, since
        // ConfirmListener has only onConfirm.
        this.setCanceledOnTouchOutside(true);
        
		deleteView = (TextView) this.findViewById(R.id.txt_delete);
		deleteView.setOnClickListener(this);
		
		cancelView = (TextView) this.findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(this);
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.txt_delete :
			// After a confirmed delete, dismissing is left to the listener.
			if(listener!=null){
				listener.onConfirm(this, data);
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

/*
 * Confirm dialog for JavaScript interaction that routes TipDialog clicks and dismissal to a
 * ConfirmCallback set through setListener. The confirm button reports onConfirm, the cancel button
 * onCancel, and other views nothing. Any dismissal also reports onDismiss, so a button report may
 * be followed by a dismiss report. Without a callback, all reports are skipped.
 */
package com.quavatro.ingkee.ui.webkit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;

/**
 * 与javascript交互使用的弹窗.
 *
 */
public class InKeJsConfirmDialog extends TipDialog implements OnDismissListener {
    /**
     * May stay null; each report checks for null first.
     */
    protected ConfirmCallback confirmCallback;

    public InKeJsConfirmDialog(Context context) {
        super(context);
        // Registering itself here makes every dismissal reach onDismiss; a later
        // setOnDismissListener call on this dialog would replace it and stop those reports.
        setOnDismissListener(this);
    }

    public void setListener(ConfirmCallback callback) {
        this.confirmCallback = callback;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.btn_confirm: {
                if (this.confirmCallback != null) {
                    this.confirmCallback.onConfirm(this);
                }
            }
                break;

            case R.id.btn_cancel: {
                if (this.confirmCallback != null) {
                    this.confirmCallback.onCancel(this);
                }
            }
                break;

            default:
                break;
        }
    }

    public void onDismiss(DialogInterface arg0) {
        if (this.confirmCallback != null) {
            this.confirmCallback.onDismiss(this);
        }
    }

    /**
     * 弹窗按钮点击与关闭的回调.
     *
     */
    public interface ConfirmCallback {
        public void onConfirm(TipDialog dialog);

        public void onCancel(TipDialog dialog);

        public void onDismiss(TipDialog dialog);
    }

}

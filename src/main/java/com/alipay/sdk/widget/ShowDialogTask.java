/*
 * Runnable that LoadingDialogHelper posts to the UI thread to show its loading dialog with the
 * given message. It creates the ProgressDialog on first use and reuses it afterwards, writing
 * owner.progressDialog directly. The dialog is always non-cancelable and has no cancel listener.
 */
package com.alipay.sdk.widget;

import android.app.ProgressDialog;

import com.growingio.android.sdk.agent.VdsAgent;

final class ShowDialogTask
    implements Runnable
{

    final boolean cancelable;
    final android.content.DialogInterface.OnCancelListener cancelListener;
    final CharSequence message;
    final LoadingDialogHelper owner;

    ShowDialogTask(LoadingDialogHelper helper, CharSequence text)
    {
        owner = helper;
        cancelable = false;
        cancelListener = null;
        message = text;
    }

    @Override
    public final void run()
    {
        if (owner.progressDialog == null)
        {
            owner.progressDialog = new ProgressDialog(owner.activity);
        }
        owner.progressDialog.setCancelable(cancelable);
        owner.progressDialog.setOnCancelListener(cancelListener);
        owner.progressDialog.setMessage(message);
        try
        {
            if(!(owner.progressDialog instanceof ProgressDialog))
               owner.progressDialog.show();
            else
            	VdsAgent.showDialog(owner.progressDialog);
        }
        catch (Exception exception)
        {
            // Dropping the reference after a failed show makes the next run build a fresh
            // ProgressDialog instead of reusing the broken one.
            owner.progressDialog = null;
        }
    }
}

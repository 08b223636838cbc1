/*
 * Drives one loading ProgressDialog for an activity. Each show request first queues a dismissal
 * and then a ShowDialogTask, both through runOnUiThread, so the dismissal runs before the new
 * message is shown. The dialog is held in progressDialog and shared with the tasks, and nothing is
 * queued while the activity is null or finishing.
 */
package com.alipay.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public final class LoadingDialogHelper
{
    Activity activity;
    ProgressDialog progressDialog;

    public LoadingDialogHelper(Activity activity)
    {
        this.activity = activity;
    }

    private void showMessage(CharSequence message)
    {
        dismiss();
        ShowDialogTask showdialogtask = new ShowDialogTask(this, message);
        if (activity != null && !activity.isFinishing())
        {
            activity.runOnUiThread(showdialogtask);
        }
    }

    public final boolean isShowing()
    {
        return progressDialog != null && progressDialog.isShowing();
    }

    public final void showLoading()
    {
        dismiss();
        ShowDialogTask showdialogtask = new ShowDialogTask(this, "\u6B63\u5728\u52A0\u8F7D");
        if (activity != null && !activity.isFinishing())
        {
            activity.runOnUiThread(showdialogtask);
        }
    }

    public final void dismiss()
    {
        DismissDialogTask dismissTask = new DismissDialogTask(this);
        if (activity != null && !activity.isFinishing())
        {
            activity.runOnUiThread(dismissTask);
        }
    }
}

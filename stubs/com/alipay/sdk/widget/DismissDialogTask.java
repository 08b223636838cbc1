package com.alipay.sdk.widget;

// Stand-in for a missing class of the Alipay SDK fragment (not served): closes the helper's loading
// dialog on the UI thread.
final class DismissDialogTask implements Runnable {

    final LoadingDialogHelper owner;

    DismissDialogTask(LoadingDialogHelper helper) {
        owner = helper;
    }

    @Override
    public final void run() {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            try {
                owner.progressDialog.dismiss();
            } catch (Exception exception) {
                // The window may already be gone with its activity.
            }
        }
    }
}

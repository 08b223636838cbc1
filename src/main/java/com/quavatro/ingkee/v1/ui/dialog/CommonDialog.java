package com.quavatro.ingkee.v1.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.ingkee.R;

/**
 * Base of the app's dialogs: themed with R.style.CommonDialog unless a theme is given, owned by
 * the activity that opens it, and a click listener for the subclasses' buttons (a click does
 * nothing unless a subclass handles it).
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    public CommonDialog(Context context) {
        this(context, R.style.CommonDialog);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        initDialogAttrs(context);
    }

    /** Window attributes, set at construction; subclasses that size the window override it. */
    protected void initDialogAttrs(Context context) {
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /** Closes on a touch outside and ties the dialog to its activity. */
    protected void initDialog(Context context) {
        setCanceledOnTouchOutside(true);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    protected void initWindow(Context context) {
        initDialog(context);
    }

    @Override
    public void onClick(View v) {
    }
}

/*
 * Builds and shows two-button Android alert dialogs whose button roles depend on the platform
 * level. Before API level 11 the left button becomes the positive one, and from 11 on it becomes
 * the negative one, with the right button taking the other role. showAlert sets its buttons, title
 * and message itself, makes the dialog ignore touches outside it, attaches a DialogKeyListener and
 * shows it at once. createBuilder only places the buttons on a builder and returns it.
 */
package com.alipay.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.growingio.android.sdk.agent.VdsAgent;

public final class AlertDialogs
{

    /**
     * Computed once at class load; API level 11 is Honeycomb, so on a device at level 14 this is
     * true and the right button is the positive one.
     */
    private static boolean honeycombOrLater = Build.VERSION.SDK_INT >= 11;

    // The left button is the positive one before Honeycomb and the negative one from Honeycomb on.
    private static android.app.AlertDialog.Builder createBuilder(Context context, String leftText, android.content.DialogInterface.OnClickListener leftListener, String rightText, android.content.DialogInterface.OnClickListener rightListener)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        if (honeycombOrLater)
        {
            if (!TextUtils.isEmpty(rightText) && rightListener != null)
            {
                builder.setPositiveButton(rightText, rightListener);
            }
            if (!TextUtils.isEmpty(leftText) && leftListener != null)
            {
                builder.setNegativeButton(leftText, leftListener);
            }
        } else
        {
            if (!TextUtils.isEmpty(leftText) && leftListener != null)
            {
                builder.setPositiveButton(leftText, leftListener);
            }
            if (!TextUtils.isEmpty(rightText) && rightListener != null)
            {
                builder.setNegativeButton(rightText, rightListener);
            }
        }
        return builder;
    }

    /**
     * Unlike createBuilder, a button is added whenever its text is non-empty, even when its
     * listener is null; a null or empty text leaves that button out.
     */
    public static Dialog showAlert(Context context, String title, String message, String leftText, android.content.DialogInterface.OnClickListener leftListener, String rightText, android.content.DialogInterface.OnClickListener rightListener)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        if (honeycombOrLater)
        {
            if (!TextUtils.isEmpty(rightText))
            {
                builder.setPositiveButton(rightText, rightListener);
            }
            if (!TextUtils.isEmpty(leftText))
            {
                builder.setNegativeButton(leftText, leftListener);
            }
        } else
        {
            if (!TextUtils.isEmpty(leftText))
            {
                builder.setPositiveButton(leftText, leftListener);
            }
            if (!TextUtils.isEmpty(rightText))
            {
                builder.setNegativeButton(rightText, rightListener);
            }
        }
        builder.setTitle(title);
        builder.setMessage(message);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyListener());
        // Any throwable raised while showing is swallowed, so the caller still gets the created
        // dialog back.
        try
        {
        	if(!(dialog instanceof Dialog))
        		dialog.show();
        	else
        		VdsAgent.showDialog(dialog);
        }
        catch (Throwable throwable) { }
        return dialog;
    }
}

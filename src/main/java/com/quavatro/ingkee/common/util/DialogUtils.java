/*
 * Static helpers that each build one dialog or TipPopup, fill in its title, body, button labels
 * and listener, then show it. Most dialog helpers return early on a null context and wrap show()
 * in a try/catch that prints the stack trace, so a failure to show does not reach the caller. The
 * three TipPopup helpers skip the null check but return the popup, so the caller keeps a handle to
 * it. showWeixinDialog is layered on showTipDialog rather than building its own dialog. The one
 * piece of shared state is backKeyListener, a single static instance that showNonCancelableTip
 * attaches to its dialog.
 */
package com.quavatro.ingkee.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.ui.room.dialog.AgreementDialog;
import com.quavatro.ingkee.ui.webkit.InKeJsAlertDialog;
import com.quavatro.ingkee.ui.webkit.InKeJsConfirmDialog;
import com.quavatro.ingkee.v1.ui.dialog.InkeAlertDialog;
import com.quavatro.ingkee.v1.ui.dialog.InkeDialog;
import com.quavatro.ingkee.v1.ui.dialog.InputDialog;
import com.quavatro.ingkee.v1.ui.dialog.InputTextDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;
import com.quavatro.ingkee.v1.ui.dialog.crop.CropUriDataDialog;
import com.quavatro.ingkee.v1.ui.view.room.popup.TipPopup;

import java.io.File;

public class DialogUtils {

    // Swallows the first back key press so the dialog cannot be dismissed with it
    public static DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Each fresh press has repeat count 0 and is consumed by returning true.
                // Auto-repeat events from a held key (count above 0) and every other key return
                // false, so the dialog's normal handling still sees them.
                if (event.getRepeatCount() == 0) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Sets the display duration, shows the popup above v with the tip text, and returns the popup
     * even when showing threw, so the caller can keep it. The last create argument is false, as in
     * showRoomPopupSimple.
     */
    public static TipPopup showRoomPopup(Activity context, View v, String tip, int duration, boolean hasTriangle, int type) {
        TipPopup popup = TipPopup.create(context, hasTriangle, type, false);
        popup.setDuration(duration);

        try {
            popup.showAbove(v, tip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return popup;
    }

    /**
     * Same as showRoomPopup except that setDuration is not called, so the popup keeps whatever
     * duration TipPopup uses by default.
     */
    public static TipPopup showRoomPopupSimple(Activity context, View v, String tip, boolean hasTriangle, int type) {
        TipPopup popup = TipPopup.create(context, hasTriangle, type, false);

        try {
            popup.showAbove(v, tip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return popup;
    }

    /**
     * A null context returns without building anything; an exception from show() is printed rather
     * than thrown.
     */
    public static void showAgreementDialog(Context context, AgreementDialog.AgreementListener listener) {
        if (context == null) return;
        AgreementDialog dialog = new AgreementDialog(context);
        dialog.setListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCropDialog(Context context, File file, int cropType) {
        showCropDialogWithScale(context, file, cropType, 1.0f);
    }

    /**
     * Uri.fromFile turns the file into a file-scheme URI for the crop dialog. Unlike most helpers
     * here there is no null-context check and no try/catch, so an exception from construction or
     * show() goes to the caller.
     */
    public static void showCropDialogWithScale(Context context, File file, int cropType, float scale) {
        CropUriDataDialog cropUriDataDialog = new CropUriDataDialog(context);
        cropUriDataDialog.setCropType(cropType);
        cropUriDataDialog.setCropUri(Uri.fromFile(file));
        cropUriDataDialog.show();
    }

    /**
     * Single-button tip with only the body text set; title and button text keep the dialog's
     * defaults.
     */
    public static void showOneButtonTip(Context context, String content) {
        if (context == null) return;
        TipDialogOneButton dialogOneButton = new TipDialogOneButton(context);
        dialogOneButton.setContent(content);
        try {
            dialogOneButton.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * maxCount becomes the maximum input length, lines the minimum visible line count, and
     * defaultTxt is pre-filled. There is no null guard or try/catch, so failures from construction
     * or show() propagate.
     */
    public static void showInputDialog(Context context, String title, int maxCount, String defaultTxt,
                                       String tip, int lines, InputDialog.InputListener listener) {
        InputDialog dialog = new InputDialog(context);
        dialog.setTitle(title);
        dialog.setMaxLength(maxCount);
        dialog.setMinLines(lines);
        dialog.setText(defaultTxt);
        dialog.setTip(tip);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * The text is pre-filled, and two separate listeners are wired: one through setActionListener
     * and one through setTextListener.
     */
    public static void showInputTextDialog(Context context, String text, InputTextDialog.InputTextActionListener listener , InputTextDialog.InputTextWatchListener watchListener) {
        if (context == null) return;
        InputTextDialog dialog = new InputTextDialog(context);
        dialog.setContent(text);
        dialog.setActionListener(listener);
        dialog.setTextListener(watchListener);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showOneButtonTip, plus the caller's listener for the single button.
     */
    public static void showOneButtonTipWithListener(Context context, String content,
                                                    TipDialogOneButton.TipDialogOneButtonListener listener) {
        if (context == null) return;
        TipDialogOneButton dialogOneButton = new TipDialogOneButton(context);
        dialogOneButton.setContent(content);
        dialogOneButton.setListener(listener);
        try {
            dialogOneButton.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title, content and callback are passed through unchanged; a null context returns without
     * showing anything.
     */
    public static void showJsConfirmDialog(Context context, String title, String content, InKeJsConfirmDialog.ConfirmCallback jsConfirmDialog) {
        if (context == null) return;
        InKeJsConfirmDialog dialog = new InKeJsConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setListener(jsConfirmDialog);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button tip whose button labels keep TipDialog's defaults; showTipDialogWithFour sets
     * them explicitly. showWeixinDialog calls this.
     */
    public static void showTipDialog(Context context, String title, String content,
                                     TipDialog.TipDialogListener listener) {
        if (context == null) return;

        TipDialog dialog = new TipDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title argument goes to setContent while the title area is hidden, so that string appears
     * as the body; btn labels the single button.
     */
    public static void showOneButtonTipWithTitle(Context context, String title, String btn,
                                                 TipDialogOneButton.TipDialogOneButtonListener listener) {
        if (context == null) return;

        TipDialogOneButton dialogOneButton = new TipDialogOneButton(context);
        dialogOneButton.hideTitle();
        dialogOneButton.setContent(title);
        dialogOneButton.setButtonText(btn);
        dialogOneButton.setListener(listener);
        try {
            dialogOneButton.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInkeDialog(Context context, String title, String des, String btn,
                                      InkeDialog.DialogListener listener) {
        if (context == null) return;

        InkeDialog dialog = new InkeDialog(context);
        dialog.setTitle(title);
        dialog.setContent(des);
        dialog.setConfirmText(btn);
        dialog.setListener(listener);
        // showSingleButton() is applied before show(), so only the confirm button, labelled btn,
        // is offered; showInkeDialogFull sets both buttons instead.
        dialog.showSingleButton();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Untitled two-button tip: cancel and confirm label the buttons, and the final listener
     * receives the clicks.
     */
    public static void showTipDialogFull(Context context, String content, String cancel,
                                         String confirm, final TipDialog.TipDialogListener listener) {
        if (context == null) return;


        TipDialog dialog = new TipDialog(context);
        dialog.hideTitle();
        dialog.setContent(content);
        dialog.setCancelText(cancel);
        dialog.setConfirmText(confirm);
        dialog.setListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-button tip with every text set explicitly: title, body and button label.
     */
    public static void showOneButtonTipFull(Context context, String title, String content, String btn,
                                            TipDialogOneButton.TipDialogOneButtonListener listener) {
        if (context == null) return;
        TipDialogOneButton dialogOneButton = new TipDialogOneButton(context);
        dialogOneButton.setTitle(title);
        dialogOneButton.setContent(content);
        dialogOneButton.setButtonText(btn);
        dialogOneButton.setListener(listener);
        try {
            dialogOneButton.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel labels the left button and confirm the right one; the listener receives the clicks.
     */
    public static void showInkeAlertDialog(Context context, String title, String des,
                                           String cancel, String confirm, InkeAlertDialog.AlertListener listener) {
        if (context == null) return;

        InkeAlertDialog dialog = new InkeAlertDialog(context);
        dialog.setTitle(title);
        dialog.setContent(des);
        dialog.setLeftText(cancel);
        dialog.setRightText(confirm);
        dialog.setListener(listener);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button form of showInkeDialog: showSingleButton() is not called, and both cancel and
     * confirm labels are set.
     */
    public static void showInkeDialogFull(Context context, String title, String des, String cancel,
                                          String confirm, InkeDialog.DialogListener listener) {
        if (context == null) return;

        InkeDialog dialog = new InkeDialog(context);
        dialog.setTitle(title);
        dialog.setContent(des);
        dialog.setCancelText(cancel);
        dialog.setConfirmText(confirm);
        dialog.setListener(listener);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showTipDialog, but with both button labels supplied by the caller.
     */
    public static void showTipDialogWithFour(Context context, String title, String content,
                                             String cancel, String ok, TipDialog.TipDialogListener listener) {
        if (context == null) return;

        TipDialog dialog = new TipDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setCancelText(cancel);
        dialog.setConfirmText(ok);
        dialog.setListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from showRoomPopupSimple in passing true as the last create argument and anchoring
     * the popup below v rather than above it.
     */
    public static TipPopup showRoomPopupWithFlag(Activity context, View v, String tip, boolean hasTriangle, int type) {
        TipPopup popup = TipPopup.create(context, hasTriangle, type, true);

        try {
            popup.showBelow(v, tip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return popup;
    }

    /**
     * context is final because the anonymous listener uses it later, when confirm is pressed. The
     * title text comes from the global_tip string resource.
     */
    public static void showWeixinDialog(final Context context, String des) {
        if (context == null) return;
        showTipDialog(context, StringUtils.getString(R.string.global_tip), des, new TipDialog.TipDialogListener() {
            @Override
            public void onConfirm(TipDialog dialog) {
                // Confirm opens this fixed web address through an ACTION_VIEW intent and then
                // dismisses; cancel only dismisses.
                Uri uri = Uri.parse("http://weixin.qq.com");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onCancel(TipDialog dialog) {
                dialog.dismiss();
            }
        });
    }


    /**
     * The web-alert dialog reuses the one-button listener type, so callers handle it the same way
     * as a TipDialogOneButton.
     */
    public static void showJsAlertDialog(Context context, String s, TipDialogOneButton.TipDialogOneButtonListener listener) {
        if (context == null) return;
        InKeJsAlertDialog dialog = new InKeJsAlertDialog(context);
        dialog.setContent(s);
        dialog.setListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both usual ways of cancelling are blocked: setCanceledOnTouchOutside(false) ignores taps
     * outside the dialog, and backKeyListener consumes fresh back presses.
     */
    public static void showNonCancelableTip(Context context, String title, String content, String btn, TipDialogOneButton.TipDialogOneButtonListener listener) {
        if (context == null) return;
        TipDialogOneButton dialogOneButton = new TipDialogOneButton(context);
        dialogOneButton.setTitle(title);
        dialogOneButton.setContent(content);
        dialogOneButton.setButtonText(btn);
        dialogOneButton.setCanceledOnTouchOutside(false);
        dialogOneButton.setListener(listener);
        dialogOneButton.setOnKeyListener(backKeyListener);
        try {
            dialogOneButton.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNonCancelableInkeAlert(Context context, String title, String des,
                                                  String cancel, String confirm, InkeAlertDialog.AlertListener listener) {
        if (context == null) return;

        InkeAlertDialog dialog = new InkeAlertDialog(context);
        dialog.setTitle(title);
        dialog.setContent(des);
        dialog.setLeftText(cancel);
        dialog.setRightText(confirm);
        dialog.setListener(listener);
        // setCloseVisible(false) is the only change from showInkeAlertDialog; no key listener or
        // outside-touch setting is applied here.
        dialog.setCloseVisible(false);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

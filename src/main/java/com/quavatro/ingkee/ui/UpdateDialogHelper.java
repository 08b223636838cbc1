/*
 * Turns an update check result into a prompt. showUpdateDialog picks a forced or an optional
 * dialog from the status code. In either dialog the confirm button starts UpdateService, passing
 * the UpdateModel as a serializable extra under "UPDATE_INFO". The optional path reads PrefsCache,
 * keyed by the model's version string, to decide whether to prompt at all, and records there when
 * the user declines.
 */
package com.quavatro.ingkee.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.entity.main.UpdateModel;
import com.quavatro.ingkee.service.UpdateService;
import com.quavatro.ingkee.v1.ui.dialog.InkeAlertDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;

public class UpdateDialogHelper implements UpdatePrompter {

    public static final String TAG = UpdateDialogHelper.class.getSimpleName();

    /**
     * The dialog has one button and cannot be cancelled, so the user cannot dismiss it without
     * starting the update service.
     */
    public void showForcedUpdate(final Context context, final UpdateModel model, String info) {
        DialogUtils.showNonCancelableTip(context, context.getString(R.string.update_hint), info, context.getString(R.string.update_confirm),
                new TipDialogOneButton.TipDialogOneButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        Intent i = new Intent(context, UpdateService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("UPDATE_INFO", model);
                        i.putExtras(bundle);
                        context.startService(i);
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void showUpdateDialog(Context context, UpdateModel model, String info, int upgradeStatus) {
        // Status 2 and any unknown value, such as 3 or -1, both go to the optional prompt; only 1
        // forces the update and only 0 shows nothing.
        switch (upgradeStatus) {
            case 0: // 不需要升级
                break;
            case 1: // 需要强制升级
                showForcedUpdate(context, model, info);
                break;
            case 2: // 需要提示升级
                showOptionalUpdate(context, model, info);
                break;
            default:
                showOptionalUpdate(context, model, info);
        }
    }

    public void showOptionalUpdate(final Context context, final UpdateModel model, String info) {
        // Nothing is shown unless this version was never declined and the count stored under
        // version plus downNum is at most 1. A missing count reads as 0, so a stored count of 2
        // suppresses the prompt. model.upgrade must be non-null or this throws.
        if (!PrefsCache.getInstance().getBoolean(model.upgrade.version, false)
                && (PrefsCache.getInstance().getInt(model.upgrade.version + UpdateModel.downNum, 0) <= 1)) {
            DialogUtils.showNonCancelableInkeAlert(context, context.getString(R.string.update_hint), info,
                    context.getResources().getString(R.string.update_cancel),
                    context.getResources().getString(R.string.update_confirm), new InkeAlertDialog.AlertListener() {
                        @Override
                        public void onLeftClick(InkeAlertDialog alertDialog) {
                            // Storing true under the version key makes the check above skip this
                            // version from now on, and commitEdits persists that choice.
                            PrefsCache.getInstance().putBoolean(model.upgrade.version, true);
                            PrefsCache.getInstance().commitEdits();
                            alertDialog.dismiss();
                        }

                        @Override
                        public void onRightClick(InkeAlertDialog alertDialog) {
                            Intent i = new Intent(context, UpdateService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("UPDATE_INFO", model);
                            i.putExtras(bundle);
                            context.startService(i);
                            alertDialog.dismiss();
                        }
                    });
        }
    }
}

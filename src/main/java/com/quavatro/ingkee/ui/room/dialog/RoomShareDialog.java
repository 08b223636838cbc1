/*
 * Hosts a RoomShareView in a dialog pinned to the bottom of the screen, and closes it in two
 * steps. dismiss asks the view to hide, and the window is closed only when the view reports back
 * through onHidden. The dismissing flag shared by the two methods does two things. It keeps
 * repeated dismiss calls from restarting the hide, and it keeps onHidden from closing the window
 * unless a dismiss started it. Choosing a share item follows the same path.
 */
package com.quavatro.ingkee.ui.room.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.ui.room.view.RoomShareView;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

public class RoomShareDialog extends CommonDialog implements RoomShareView.ShareCallback {

    private static final String logTag = RoomShareDialog.class.getSimpleName();
    private static RoomShareDialog instance = null;
    private RoomShareView shareView;
    /**
     * True from the first dismiss call until onHidden closes the window.
     */
    private boolean dismissing = false;

    public RoomShareDialog(Activity activity) {
        super(activity, R.style.RoomShareDialog);

        setOwnerActivity(activity);
        shareView = new RoomShareView(activity);
        setContentView(shareView);
        shareView.setShareCallback(this);
    }

    @Override
    public void onHidden() {
        // An onHidden with no pending dismiss is ignored, so the dialog stays open.
        if (dismissing) {
            dismissing = false;
            InKeLog.logInfo(logTag, "RoomShareDialog onClose");
            // super.dismiss closes the window; calling this.dismiss here would only start another
            // hide.
            super.dismiss();
        }
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Height comes from the room_share_dialog_height dimension, truncated to whole pixels.
        // Width spans the screen, and gravity pins the window to the bottom edge.
        lp.height = (int) (context.getResources()
                .getDimension(R.dimen.room_share_dialog_height));
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);

        // The owner activity is set only when the given context is an Activity.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void setLiveModel(LiveModel liveModel) {
        shareView.setLiveModel(liveModel);
    }

    public void setShareText(String source) {
        if (shareView != null) {
            shareView.setSource(source);
        }
    }

    public void setShareEnabled(boolean enable) {
        if (shareView != null) {
            shareView.show(enable);
        }
    }

    @Override
    public void onItemSelected() {
        this.dismiss();
    }

    @Override
    public void dismiss() {
        InKeLog.logInfo(logTag, "RoomShareDialog dismiss " + dismissing);
        // A second dismiss while a hide is pending only writes the log line.
        if (!dismissing) {
            dismissing = true;
            shareView.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }


}

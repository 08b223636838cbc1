/*
 * Bottom-anchored dialog that hosts a UrlShareView and closes in two phases. dismiss() only marks
 * the dialog as dismissing and starts the view's hide animation. When that animation ends, the
 * view calls onDismissFinished, which performs the real dismiss. setShareData fills the view and
 * plays its entrance animation.
 */
package com.quavatro.ingkee.ui.webkit;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.core.logic.share.ShareInfo;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

public class UrlShareDialog extends CommonDialog implements UrlShareView.DismissListener {
    private static final String TAG = UrlShareDialog.class.getSimpleName();

    private static UrlShareDialog instance = null;

    private UrlShareView shareView;
    private boolean dismissing = false;

    /**
     * 创建
     */
    public UrlShareDialog(Activity act) {
        super(act, R.style.RoomShareDialog);
        setOwnerActivity(act);
        shareView = new UrlShareView(act);
        setContentView(shareView);
        shareView.setListener(this);
    }


    /**
     * view dismiss 后，执行dialog 的dismiss
     */
    @Override
    public void onDismissFinished() {
        // Ignores a finished signal that did not follow a dismiss() call.
        if (dismissing) {
            dismissing = false;
            super.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Repeated dismiss() calls while the animation runs do nothing, so the hide starts only
        // once.
        if (!dismissing) {
            dismissing = true;
            shareView.hideView();
        }
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Height comes from a dimension resource, while the width fills the screen and the window
        // sits at the bottom.
        lp.height = (int) context.getResources().getDimension(R.dimen.room_share_dialog_height);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setGravity(Gravity.BOTTOM);
        w.setAttributes(lp);
        if (context instanceof Activity)
            setOwnerActivity((Activity) context);
    }


    public void setShareData(ShareInfo shareInfo) {
        shareView.setShareData(shareInfo);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onDismissRequested() {
        dismiss();
    }
}

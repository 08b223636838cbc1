/*
 * Shows the private-chat contacts list in a full-screen dialog anchored to the bottom of a live
 * room screen. The layout's upper part is a blank strip sized to half the screen height, and
 * tapping it dismisses the dialog. A ContactsListViewInDialog fills the container and is handed
 * this dialog. While the dialog exists it listens on MessageCenter for message 3088, which
 * RoomPrivateChatDialog broadcasts, and closes itself when that arrives. The listener is added in
 * the constructor and removed when the window detaches.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.v1.chat.ui.chat.view.ContactsListViewInDialog;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

/**
 * 直播间的私聊联系人列表对话框
 */

public class RoomContactsDialog extends CommonDialog {


    /**
     * Blank strip above the list whose height is set in code, not by the layout; it also serves as
     * the tap-to-dismiss target.
     */
    private View         clickView;

    public RoomContactsDialog(Activity activity) {
        super(activity, R.style.RoomContactsDialog);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_room_privatechat);
        clickView = findViewById(R.id.click_view);
        int screenHeight = AppUtils.getDisplayMetrics(activity).heightPixels;
        InKeLog.logInfo("RoomContactsDialog", "screenHeight:" + screenHeight);
        // Half the screen height, truncated to int below; for example, 1920 px gives a 960 px
        // strip.
        float blankHeight = screenHeight * 0.5f;
        InKeLog.logInfo("RoomContactsDialog", "blankHeight:" + blankHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) blankHeight);
        clickView.setLayoutParams(layoutParams);
        clickView.setOnClickListener(this);
        ContactsListViewInDialog contactsListViewInDialog = new ContactsListViewInDialog(activity);
        contactsListViewInDialog.setDialog(this);
        getContainer().addView(contactsListViewInDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        registerListener();
    }

    private ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }


    /**
     * Closes this dialog whenever message 3088 arrives, whatever its arguments.
     */
    private MessageListener finishListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            InKeLog.logInfo("RoomContactsDialog", "roomFinishShowListener:handleMessage:what:" + what);
            dismiss();
        }

    };

    // 3088: message that closes the room dialogs
    private void registerListener() {
        MessageCenter.getInstance().addListener(3088, finishListener);
    }

    private void unregisterListener() {
        MessageCenter.getInstance().removeListener(3088, finishListener);
    }

    /**
     * Overrides the CommonDialog hook so the window fills the screen with bottom gravity. The
     * attributes are edited in place and then written back with setAttributes.
     */
    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        InKeLog.logInfo("RoomContactsDialog", "initDialogAttrs:y:" + this.getWindow().getAttributes().y);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(this.getWindow().getAttributes());
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The blank strip and the back id both close only this dialog. In the private chat dialog,
        // the strip instead broadcasts 3088.
        switch (view.getId()) {
            case R.id.click_view:
            case R.id.back:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Pairs with the registration in the constructor, so MessageCenter stops holding this dialog
     * after its window goes away.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
    }
}

/*
 * Hosts a one-to-one chat page inside a full-screen dialog anchored to the bottom of a live room
 * screen. The constructor sizes a blank strip to half the screen. It then builds a ChatRoomView
 * through showPage from the peer user, chat type and shield flag, and wires this dialog as that
 * view's user-click, input and back listener. When the input area changes size, a negative top
 * margin shifts the strip upward. Tapping the strip or the user image broadcasts message 3088,
 * which this dialog and RoomContactsDialog both listen for to dismiss themselves. The listener is
 * added in the constructor and removed on window detach.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.chat.ui.chat.view.ChatInputView;
import com.quavatro.ingkee.v1.chat.ui.chat.view.ChatRoomView;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

/**
 * 直播间的私聊对话框
 */

public class RoomPrivateChatDialog extends CommonDialog implements View.OnClickListener, ChatInputView.ActionSizeListener {


    /**
     * Peer user passed in; when it is null, setData dismisses the dialog at once.
     */
    private UserModel user;
    /**
     * Stays null when fromUser is null; onBackPressed checks for that case.
     */
    private ChatRoomView      chatView;
    private View         clickView;

    /**
     * setOwnerActivity must run before setData, because showPage builds the chat view from
     * getOwnerActivity().
     */
    public RoomPrivateChatDialog(Activity activity, UserModel fromUser,int chatType, boolean isShield) {
        super(activity, R.style.RoomPrivateChatDialog);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_room_privatechat);
        clickView = findViewById(R.id.click_view);
        int screenHeight = AppUtils.getDisplayMetrics(activity).heightPixels;
        InKeLog.logInfo("RoomPrivateChatDialog", "screenHeight:" + screenHeight);
        // For example, a 1920 px screen gives 960.0, which is cast to a 960 px strip height.
        float blankHeight = screenHeight * 0.5f;
        InKeLog.logInfo("RoomPrivateChatDialog", "blankHeight:" + blankHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) blankHeight);
        clickView.setLayoutParams(layoutParams);
        clickView.setOnClickListener(this);
        setData(fromUser,chatType, isShield);
        registerListener();
    }

    private ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }


    private void setData(UserModel fromUser,int chatType, boolean isShield) {
        this.user = fromUser;
        InKeLog.logInfo("RoomPrivateChatDialog", "setData:user:" + fromUser);
        // A null user shows an error toast and dismisses the dialog without building a chat view.
        if (fromUser == null) {
            ToastHelper.show(StringUtils.getString(R.string.chat_user_illegal));
            dismiss();

        } else {
            // The shield flag reaches ChatRoomView in the extras bundle under is_shield; the peer
            // type and the user go in the ViewParam fields.
            Bundle args = new Bundle();
            args.putBoolean("is_shield", isShield);
            ViewParam paramDatas = new ViewParam();
            paramDatas.peerType = chatType;
            paramDatas.data = fromUser;
            paramDatas.extras = args;
            chatView = (ChatRoomView) showPage(ChatRoomView.class, paramDatas);
            InKeLog.logInfo("RoomPrivateChatDialog", "setData:isCreator:"+RoomManager.isCreator());
            // This dialog receives the page's user-image and back clicks through onClick, and its
            // input size changes through onActionSizeChanged.
            chatView.initAction();
            chatView.setUserClickListener(this);
            chatView.setInputListener(this);
            chatView.setBackClickListener(this);
        }
    }


    /**
     * Broadcasts 3088 rather than calling dismiss, so every registered listener closes, including
     * this dialog through finishListener.
     */
    private void dismissChat() {
        InKeLog.logInfo("RoomPrivateChatDialog", "dismissChat");
        MessageCenter.getInstance().sendMessage(3088, 0, 0, null);
    }

    private MessageListener finishListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            InKeLog.logInfo("RoomPrivateChatDialog", "roomFinishShowListener:handleMessage:what:" + what);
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
     * Returns null for a null class or when AppUtils.createView yields nothing. Otherwise it adds
     * the view to fill the container, then calls onLoadFinished followed by onHide on it.
     */
    protected IngKeeBaseView showPage(Class<?> clazz, ViewParam param) {
        InKeLog.logInfo("RoomPrivateChatDialog", "showPage:clazz:" + clazz + "param:" + param);
        if (clazz != null) {
            IngKeeBaseView view = AppUtils.createView(this.getOwnerActivity(), clazz, param);
            if(view == null){
                return null;
            }
            getContainer().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.onLoadFinished();
            view.onHide();
            return view;
        }
        return null;
    }

    /**
     * Pulls the blank strip up by the input area's size; for example, a size of 300 sets topMargin
     * to -300, shifting the strip up by 300 px.
     */
    @Override
    public void onActionSizeChanged(int size) {
        InKeLog.logInfo("RoomPrivateChatDialog", "onActionSizeChanged:size:" + size);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clickView.getLayoutParams();
        layoutParams.topMargin = -size;
        clickView.setLayoutParams(layoutParams);
    }

    /**
     * Same window setup as RoomContactsDialog: full-screen size and bottom gravity, with the
     * attributes written back through setAttributes.
     */
    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        InKeLog.logInfo("RoomPrivateChatDialog", "initDialogAttrs:y:" + this.getWindow().getAttributes().y);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(this.getWindow().getAttributes());
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * Back first cancels pending input when the chat view reports it should; the default dismissal
     * runs only otherwise.
     */
    @Override
    public void onBackPressed() {
        InKeLog.logInfo("RoomPrivateChatDialog", "onBackPressed:mChatRoomView:" + chatView);
        if ((chatView != null)
                && chatView.shouldCancelInput()) {
            chatView.cancelInput();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The strip and the user image close all room dialogs through the broadcast; the back id
        // closes only this one.
        switch (view.getId()) {
            case R.id.click_view:
                this.dismissChat();
                break;
            case R.id.img_user:
                this.dismissChat();
                break;
            case R.id.back:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Pairs with the constructor's registration, so MessageCenter stops holding this dialog once
     * its window detaches.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
    }
}

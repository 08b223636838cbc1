/*
 * A chat input bar for a room. initViews wires the EditText, the send button and the barrage
 * toggle to this view and registers it on EventBus, and onDetachedFromWindow undoes the
 * registration. A send click checks RoomManager's chat-forbidden and rate-limit state, then passes
 * the text to sendBarrageMessage or sendChatMessage depending on the toggle. privateChatUser, set
 * through onReply, adds a toUserId to outgoing messages and prefills the input with "@nick".
 * barrageGemCount arrives through BarrageGemEvent and appears in the barrage hint.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.room.PublicMessage;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.event.BarrageGemEvent;
import com.quavatro.ingkee.ui.room.creator.RoomBaseFragment2;
import com.quavatro.ingkee.v1.core.manager.PublicMessageManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

public class RoomChatView extends CustomBaseViewLinear implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, RoomUserInfoBaseDialog.UserActionListener {


    protected EditText chatEditText;
    protected Button sendButton;

    /**
     * Reply target. When it is non-null, both send paths copy its id into toUserId. onReply sets
     * it, and stopChat clears it only when the input is empty.
     */
    protected UserModel privateChatUser = null;
    protected ToggleButton barrageToggle;

    /**
     * Must be set through setRoomMessageHelper before onReply receives a non-null user, because
     * onReply calls onClose on it.
     */
    private RoomBaseFragment2 roomMessageHelper;
    /**
     * Mirrors the toggle state. onClick reads it to choose between sendBarrageMessage and
     * sendChatMessage.
     */
    private boolean barrageOn = false;
    /**
     * Written only by onEvent. It stays 0 until a BarrageGemEvent arrives, so the barrage hint can
     * read 0.
     */
    private int barrageGemCount;

    public RoomChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String privateChatUserName = "";

    private void setPrivateChatUserName(String nick) {

        // The two trailing spaces separate the mention from the typed message. For example, "@Ann"
        // becomes "@Ann  ", which is 6 characters long.
        privateChatUserName = nick + "  ";
        InKeLog.logInfo("RoomChatView", "setPrivateChatUserName:privateChatUserNmae:" + privateChatUserName);
        chatEditText.setText(privateChatUserName);

        try {
            // Moves the cursor behind the prefix so typing continues after it. Any exception from
            // setSelection is printed and ignored.
            chatEditText.setSelection(privateChatUserName.length());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void initViews() {
        chatEditText = (EditText) findViewById(R.id.edittext_chat);
        // Registering as TextWatcher lets afterTextChanged restore the default hint when the field
        // is emptied.
        chatEditText.addTextChangedListener(this);

        chatEditText.setHint(R.string.room_chat_text_hint);

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);


        barrageToggle = (ToggleButton) findViewById(R.id.btn_barrage_toggle);
        barrageToggle.setOnCheckedChangeListener(this);

        // Paired with the unregister in onDetachedFromWindow. onEvent receives BarrageGemEvent
        // only while the view is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onReply(UserModel model) {
        // Assigned before the null check, so a null model also clears any earlier reply target.
        privateChatUser = model;
        if (this.privateChatUser == null) {
            InKeLog.logInfo("RoomChatView", "没有私聊对象的信息");
            return;
        }
        // Calls onClose on the helper before the input is prefilled. This throws
        // NullPointerException if setRoomMessageHelper was never called.
        roomMessageHelper.onClose();
        replyToUser();
    }

    public void setRoomMessageHelper(RoomBaseFragment2 helper) {
        roomMessageHelper = helper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_chat;
    }

    protected void sendChatMessage(String content) {
        // Builds a PublicMessage with the content, adds toUserId only when a reply target exists,
        // and hands the message to PublicMessageManager.sendMessage.
        PublicMessage msg = new PublicMessage();
        if (privateChatUser != null) {
            msg.toUserId = privateChatUser.id;
            msg.content = content;
        } else {
            msg.content = content;
        }

        PublicMessageManager.getInstance().sendMessage(msg);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The hint is reset only when the text is empty and initViews has already assigned
        // chatEditText.
        if (TextUtils.isEmpty(s) && chatEditText != null) {
            chatEditText.setHint(R.string.room_chat_text_hint);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_send:
                // A chat ban takes priority over all other checks: the user gets a toast, nothing
                // is sent, and the input is kept.
                if (RoomManager.getInstance().chatForbidden) {
                    ToastHelper.show(StringUtils.getString(R.string.room_live_forbidchat));
                    return;
                }

                String content = getChatContent();
                // Whitespace-only input is dropped without a message and stays in the field.
                if (TextUtils.isEmpty(content) || content.trim().isEmpty()) {
                    return;
                }

                // While hidden is set, lastEnterTime acts as the last send time, and a send within
                // 1000 * onlineCount ms of it is rejected. Example: with onlineCount 3 and a send
                // at t + 2500, 2500 <= 3000, so the user gets a toast. At t + 3200 the send passes
                // and lastEnterTime becomes now. A value of -1 lets the first send through.
                if (RoomManager.getInstance().hidden) {
                    InKeLog.logInfo("RoomChatView", "publicChat:lastChatTime:" + RoomManager.getInstance().lastEnterTime + "currentTimeMillis:" + System.currentTimeMillis() + "chatFreq:" + RoomManager.getInstance().onlineCount);
                    if (-1 != RoomManager.getInstance().lastEnterTime && System.currentTimeMillis() - RoomManager.getInstance().lastEnterTime <= 1000 * RoomManager.getInstance().onlineCount) {
                        ToastHelper.show(StringUtils.getString(R.string.room_live_chattoofast));
                        return;
                    }
                    RoomManager.getInstance().lastEnterTime = System.currentTimeMillis();
                }
                if (barrageOn) {
                    sendBarrageMessage(content);
                } else {
                    sendChatMessage(content);
                }
                // Reached only after a send, so every early return above leaves the text in place.
                clearInput();
                break;

        }
    }

    /**
     * Builds the message the same way as sendChatMessage but passes it to sendLocalMessage instead
     * of sendMessage.
     */
    protected void sendBarrageMessage(String message) {
        PublicMessage msg = new PublicMessage();
        if (privateChatUser != null) {
            msg.toUserId = privateChatUser.id;
            msg.content = message;
        } else {
            msg.content = message;
        }

        PublicMessageManager.getInstance().sendLocalMessage(msg);

    }

    public void clearInput() {
        chatEditText.setText("");
    }

    public String getChatContent() {
        InKeLog.logInfo("RoomChatView", "getChatContent:mPrivateChatUserNmae:" + privateChatUserName);
        // The returned text still contains any "@nick  " prefix; nothing is stripped from it.
        String chatContent = chatEditText.getText().toString();
        if (privateChatUser != null && !TextUtils.isEmpty(privateChatUserName)) {
        }


        InKeLog.logInfo("RoomChatView", "getChatContent:chatContent:" + chatContent);
        return chatContent;
    }

    @Override
    public void onPrivateChat(UserModel model) {
        InKeLog.logInfo("RoomChatView", "onPrivateChat:model:" + model);
        if (model == null) {
            return;
        }

        // The cast requires the view's context to be an Activity. The user model is passed to
        // Navigator.openChatRoom together with 1 and false.
        Navigator.openChatRoom((Activity) getContext(), model, 1, false);
    }

    public void replyToUser() {


        if (privateChatUser == null) {
            InKeLog.logInfo("RoomChatView", "没有私聊对象的信息");
            return;
        }

        // Prefixes the nick with "@". A null nick yields "@null".
        setPrivateChatUserName("@" + privateChatUser.nick);

    }

    public void hideKeyboard() {
        // The cast requires context to be an Activity. The window token comes from the input
        // field.
        AppUtils.hideKeyboardFromWindow((Activity) context, chatEditText.getWindowToken());
    }

    public void showKeyboard() {
        AppUtils.showKeyboard(context, chatEditText);
    }

    public void stopChat() {
        // Drops the reply target only when the input is empty. A prefilled "@nick  " counts as
        // non-empty, so an unsent draft keeps its target.
        String msg = getChatContent();
        InKeLog.logInfo("RoomChatView", "stopChat:msg:" + msg);
        if (TextUtils.isEmpty(msg)) {
            privateChatUser = null;
            return;
        }
        InKeLog.logInfo("RoomChatView", "stopChat:内容不为空");
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        // Checking the toggle switches to barrage mode and swaps in a hint that includes
        // barrageGemCount. Unchecking it restores the default hint.
        if (isChecked) {
            barrageOn = true;
            chatEditText.setHint("开启大喇叭，" + barrageGemCount + "钻石/条");
        } else {
            barrageOn = false;
            chatEditText.setHint(R.string.room_chat_text_hint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only if the view is still registered, so a repeated detach doesn't call
        // unregister for a subscriber EventBus doesn't know.
        if (EventBus.getDefault().isRegistered((Object) this)) {
            EventBus.getDefault().unregister((Object) this);
        }
    }

    /**
     * The new count appears in the hint only at the next toggle check, because onCheckedChanged
     * builds the hint text.
     */
    public void onEvent(BarrageGemEvent event){
        barrageGemCount = event.getGemCount();
    }
}

/*
 * A RoomGiftView on the private-chat gift layout that stores the selected page in an attached
 * ChatRoomGiftsManager's count field. getCurPage reads that value back and returns 0 when no
 * manager is set. The reference is dropped on detach, after which page changes are no longer
 * recorded.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup.gift.view;

import android.content.Context;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRoomGiftsManager;

public class PrivateChatRoomGiftView extends RoomGiftView {
    public PrivateChatRoomGiftView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_privatechat_room_gift;
    }


    private ChatRoomGiftsManager chatModel;

    public void setChatModel(ChatRoomGiftsManager chatModel) {
        this.chatModel = chatModel;
    }

    @Override
    protected int getCurPage() {
        if (chatModel == null) {
            return 0;
        }
        return chatModel.count;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        chatModel = null;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (chatModel != null) {
            chatModel.count = position;
        }
    }
}

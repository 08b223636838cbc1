/*
 * Builds chat messages from a gift or a text and hands them to the chat controller from
 * ModelLocator, sending them as the user held in the public user field. Callers set user directly.
 * clear nulls it under the object lock, after which getUser passes null to the controller.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import android.text.TextUtils;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.body.GiftMessageBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.TextMessageBody;

public class ChatRoomManager {

    public UserModel user;

    private ChatRoomManager() {
    }

    public static ChatRoomManager create() {
        ChatRoomManager manager = new ChatRoomManager();
        return manager;
    }

    /**
     * Wall-clock milliseconds; ChatRoomGiftsManager passes this as the time argument of
     * sendGiftMessage.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private UserModel getUser() {
        return user;
    }

    /**
     * Copies only name, id and gold from the model into a new gift body and sets repeat from
     * totalCount. A null model is logged and ignored.
     */
    public void sendGiftMessage(GiftModel model, int totalCount, final int seq, long time) {
        InKeLog.logInfo("ChatRoomManager", "sendGiftMsg:model:" + model + "seq:" + seq);
        if (null == model) {
            return;
        }
        GiftMessageBody gmBody = new GiftMessageBody();
        gmBody.giftModel.repeat = totalCount;
        gmBody.giftModel.name = model.name;
        gmBody.giftModel.id = model.id;
        gmBody.giftModel.gold = model.gold;
        gmBody.giftModel.seq = seq;
        // 12288: 礼物消息
        ModelLocator.getChatController().sendMessage(gmBody, 12288, getUser());
    }

    public void sendTextMessage(String chatContent, long time) {
        InKeLog.logInfo("ChatRoomManager", "sendTextMsg:chatContent:" + chatContent);
        // Null or empty text sends nothing.
        if (TextUtils.isEmpty(chatContent)) {
            return;
        }
        TextMessageBody messageBody = new TextMessageBody();
        messageBody.content = chatContent;
        // 4096: 文本消息
        ModelLocator.getChatController().sendMessage(messageBody, 4096, getUser());
    }

    public String getUserIdText() {
        // Returns an empty string rather than null when no user is set; a user with id 42 yields
        // "42".
        if (null == this.user) {
            return "";
        }

        return String.valueOf(user.id);
    }

    public void clear() {
        synchronized (this) {
            InKeLog.logInfo("ChatRoomManager", "clear");
            this.user = null;
        }
    }

}

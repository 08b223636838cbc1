package com.quavatro.ingkee.v1.chat.model.chat;

import android.text.TextUtils;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.db.ContactDao;
import com.quavatro.ingkee.db.UnfollowContactDao;
import com.quavatro.ingkee.entity.room.ServerGiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.body.GiftMessageBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageParser {
    public static void parseMessage(JSONObject jsonObject,
            ArrayList<MessageInfo> messages,
            HashMap<String, ContactModel> contactMap) {

        MessageInfo msg = new MessageInfo();
        ContactModel contact = new ContactModel();
        UserModel remoteInfo = new UserModel();

        try {
            JSONObject owner = jsonObject.getJSONObject("peer_info");
            JSONObject content = jsonObject.getJSONObject("msg");

            // 消息实体
            msg.createTime = jsonObject.getLong("create_time") * 1000;
            msg.peerType = jsonObject.getInt("peer_type");
            msg.messageId = content.getLong("id");

            msg.sendFlag = 1;
            // 发消息的客户端信息

            remoteInfo = GsonHelper.fromJson(owner.getString("user"),
                    UserModel.class);

            if (remoteInfo == null) {
                return;
            }

            msg.peerId = remoteInfo.id;

            remoteInfo.relation = owner.getString("relation");
            msg.receiveUserInfo = remoteInfo;

            // 联系人实体
            contact.userModel = remoteInfo;
            contact.updateTime = jsonObject.getLong("create_time") * 1000;
            contact.peerType = jsonObject.getInt("peer_type");

            if ("text".equals(content.getString("type"))) {
                msg.messageType = 4096; // 文本
                msg.messageText = jsonObject.getJSONObject("msg").toString();
                contact.latestMessage = content.getString("content");
            } else if ("gift".equals(content.getString("type"))) {
                msg.messageType = 12288; // 礼物
                msg.messageText = content.getJSONObject("content").toString();

                GiftMessageBody gmb = new GiftMessageBody();
                ServerGiftModel serverGiftModel = GsonHelper.fromJson(
                        content.getString("content"), ServerGiftModel.class);// 这个转换以服务端的giftmodel为准
                gmb.giftModel = serverGiftModel;
                contact.latestMessage = gmb.giftModel.name;

            } else if ("link".equals(content.getString("type"))) {
                msg.messageType = 20480; // 链接
                contact.latestMessage = content.getJSONObject("content")
                        .getJSONObject("desc").getString("content");
                msg.messageText = content.getJSONObject("content").toString();
            } else if ("audio".equals(content.getString("type"))) {
                msg.messageType = 16384; // 语音
                contact.latestMessage = InKeApplication.getInstance().getString(
                        R.string.chat_message_audio_default);
            } else if ("image".equals(content.getString("type"))) {
                msg.messageType = 8192; // 图片
                contact.latestMessage = InKeApplication.getInstance().getString(
                        R.string.chat_message_img_default);
            }

            int msgToAllNum = 0;
            if ("null".equals(remoteInfo.relation)
                    || "befollow".equals(remoteInfo.relation)) {
                msgToAllNum = UnfollowContactDao.getUnreadCount(remoteInfo.id);
            } else {
                msgToAllNum = ContactDao.getUnread(remoteInfo.id);
            }

            if (contactMap.containsKey(String.valueOf(remoteInfo.id))
                    && TextUtils.isEmpty(ModelLocator.getChatController()
                            .getLastMessageText())) {

                ContactModel tempContact = contactMap.get(String
                        .valueOf(remoteInfo.id));
                tempContact.unreadCount += 1;
                tempContact.latestMessage = contact.latestMessage;

                contactMap.remove(String.valueOf(remoteInfo.id));
                contactMap.put(String.valueOf(remoteInfo.id), tempContact);
            } else {
                if (TextUtils.isEmpty(ModelLocator.getChatController()
                        .getLastMessageText())) {
                    // 取已存的未读数并+1
                    contact.unreadCount = msgToAllNum + 1;
                    contactMap.put(String.valueOf(remoteInfo.id), contact);
                } else {
                    contact.unreadCount = 0;
                    contactMap.put(String.valueOf(remoteInfo.id), contact);
                }
            }

            messages.add(msg);

        } catch (JSONException e) {

        }

    }

    public static void parseSystemMessage(JSONObject jsonObject,
            ArrayList<MessageInfo> messages,
            HashMap<String, ContactModel> contactMap) {

        MessageInfo msg = new MessageInfo();
        ContactModel contact = new ContactModel();
        UserModel remoteInfo = new UserModel();

        try {
            JSONObject owner = jsonObject.getJSONObject("peer_info");
            JSONObject content = jsonObject.getJSONObject("msg");

            msg.createTime = Long.valueOf(jsonObject.getLong("create_time")) * 1000;
            msg.peerType = jsonObject.getInt("peer_type");
            msg.messageId = content.getLong("id");
            msg.sendFlag = 1;

            remoteInfo = GsonHelper.fromJson(jsonObject.getString("peer_info"),
                    UserModel.class);

            if (remoteInfo == null) {
                return;
            }

            remoteInfo.relation = "following";
            remoteInfo.portrait = owner.getString("image");
            remoteInfo.nick = "系统消息";
            msg.peerId = remoteInfo.id;
            msg.receiveUserInfo = remoteInfo;
            contact.peerType = jsonObject.getInt("peer_type");
            contact.userModel = remoteInfo;
            contact.updateTime = Long.valueOf(jsonObject.getLong("create_time")) * 1000;

            // 判断消息的类型
            if ("text".equals(content.getString("type"))) {
                msg.messageType = 4096; // 文本
                msg.messageText = jsonObject.getJSONObject("msg").toString();
                contact.latestMessage = content.getString("content");
            } else if ("link".equals(content.getString("type"))) {
                // 做链接用
                msg.messageType = 20480;
                contact.latestMessage = content.getJSONObject("content")
                        .getJSONObject("desc").getString("content");
                msg.messageText = content.getJSONObject("content").toString();
            }

            int unreadCount = ContactDao.getUnread(remoteInfo.id);

            if (contactMap.containsKey(String.valueOf(remoteInfo.id))
                    && TextUtils.isEmpty(ModelLocator.getChatController()
                            .getLastMessageText())) {
                ContactModel tempContact = contactMap.get(String
                        .valueOf(remoteInfo.id));
                tempContact.unreadCount += 1;
                tempContact.latestMessage = contact.latestMessage;
                contactMap.remove(String.valueOf(remoteInfo.id));
                contactMap.put(String.valueOf(remoteInfo.id), tempContact);
            } else {
                if (TextUtils.isEmpty(ModelLocator.getChatController()
                        .getLastMessageText())) {
                    // 取已存的未读数并+1
                    contact.unreadCount = unreadCount + 1;
                    contactMap.put(String.valueOf(remoteInfo.id), contact);
                } else {
                    contact.unreadCount = 0;
                    contactMap.put(String.valueOf(remoteInfo.id), contact);
                }
            }
            messages.add(msg);
        } catch (JSONException e) {

        }
    }
}

/*
 * Keeps local chat data in step with the server and notifies the UI through EventBus. Private
 * messages are pulled page by page with a `lastKey` cursor, parsed into messages and contacts, and
 * stored in `MessageDao` plus one of two contact tables, chosen by the peer's follow relation.
 * Outgoing text and gift messages are built locally and posted to the server, and the response
 * handlers write the final send state or gift body. The cursor and the fetch flags are shared by
 * `refreshChat`, the poll task and the response handlers, so only one delayed poll is queued at a
 * time. System messages are fetched separately, at most once per ten minutes through `showChat`.
 * `resetChat` reopens the database for the current user and then reloads everything.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.db.ContactDao;
import com.quavatro.ingkee.db.DbHelper;
import com.quavatro.ingkee.db.DbManager;
import com.quavatro.ingkee.db.MessageDao;
import com.quavatro.ingkee.db.UnfollowContactDao;
import com.quavatro.ingkee.entity.room.ServerGiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.body.GiftMessageBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.MessageBody;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

public class ChatEventManagerImpl implements ChatController {

    /**
     * `isFirstFetch` makes the first `refreshChat` request at once. `hasFetched` is cleared when a
     * page request starts and set when it succeeds or fails. `isFetchPending` blocks a second
     * delayed poll while one is queued. `isFirstSystemFetch` lets the first `showChat` skip the
     * throttle.
     */
    private boolean hasFetched = false, isFirstFetch = true, isFirstSystemFetch = true, isFetchPending = false;

    /**
     * Paging cursor sent as "key". It starts at "0", is replaced by the key of every successful
     * page or text-send response, and `startChat` resets it to "0".
     */
    private String lastKey = "0";

    /**
     * Bound to the main looper, so the delayed `MessagePollTask` runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Text form of the value given to `setUnreadCount`, returned by `getLastMessageText` and
     * emptied by `clearMessages`.
     */
    private String chatContactIdText = "";

    /**
     * `contactId`, `roomId` and `sessionId` are plain holders: `removeMessage`, `removeUser` and
     * `setDisplayMode` write them, and `getUnreadCount`, `getOnlineCount` and `getDisplayMode`
     * return them; each is -1 until set.
     */
    private int contactId = -1;

    private int roomId = -1;

    private int sessionId = -1;

    /**
     * Compared in `showChat` with the current time. A gap of 600000 ms, that is ten minutes, must
     * pass before another system fetch.
     */
    private long lastSystemFetchTime = System.currentTimeMillis();

    /**
     * Builds a GET request (method 0) with the cursor and a page size of 50, and hands the
     * response to `MessageResponseHandler`, which advances `lastKey` and may ask for the next
     * page. The lock covers only building and dispatching; the request is asynchronous, so the
     * lock is released before the response arrives.
     */
    private void requestMessagePage(final String key) {

        synchronized (this) {
            RequestParams rPs = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.MESSAGE_GET.getUrl()));
            rPs.setMethod(0);
            rPs.addParam("key", key);
            rPs.addParam("count", 50);
            InKeLog.logInfo("ChatEventManagerImpl", "getMessage:url=" + rPs.getUrl());
            HttpClientUtil.getWithDns(rPs.getUrl(), new MessageResponseHandler());
        }
    }

    /**
     * Stores a parsed batch of messages, reloads the private history and posts a `TextHolder`
     * event so subscribers refresh.
     */
    private void saveMessages(ArrayList<MessageInfo> infoList) {
        InKeLog.logInfo("ChatEventManagerImpl", "inserMessages:messageInfos=" + infoList.toString());
        MessageDao.saveMessages(infoList);
        ModelLocator.getChatStore().enablePrivateHistory();
        EventBus.getDefault().post(new TextHolder(""));
    }

    /**
     * Routes each contact by relation: any value other than the literal strings "null" and
     * "befollow" goes to `ContactDao`, otherwise to `UnfollowContactDao`. A Java null relation
     * also goes to `ContactDao`, because equals on a literal returns false for null. The same rule
     * is used in `saveUserContact`, `saveContactFromMessage` and `addUser`.
     */
    private void saveContacts(HashMap<String, ContactModel> contacts) {
        for (String key : contacts.keySet()) {
            ContactModel contact = contacts.get(key.toString());
            if (!"null".equals(contact.userModel.relation)
                    && !"befollow".equals(contact.userModel.relation)) {
                ContactDao.saveContact(contact);
            } else {
                UnfollowContactDao.saveContact(contact);
            }
        }
        // Counts and both contact histories are reloaded only after every contact is saved, so the
        // totals include the whole batch.
        ModelLocator.getChatStore().enableRoomHistory();
        ModelLocator.getChatStore().countAll();
        ModelLocator.getChatStore().enableGroupHistory();
        ModelLocator.getChatStore().countPrivate();
        EventBus.getDefault().post(new TextHolder(""));
        EventBus.getDefault().post(new TextHolder(""));
        EventBus.getDefault().post(new TextHolder(""));
    }

    /**
     * Reads the last stored message text for this user and writes it as the contact's latest
     * message in the table the relation selects. It runs after a message is deleted, so the list
     * preview matches the messages that remain.
     */
    private void saveUserContact(UserModel userModel) {
        String text = MessageDao.getLastMessageText(String.valueOf(userModel.id));
        if (!"null".equals(userModel.relation)
                && !"befollow".equals(userModel.relation)) {
            ContactDao.updateLatestMessage(String.valueOf(userModel.id), text);
            ModelLocator.getChatStore().enableRoomHistory();
            EventBus.getDefault().post(new TextHolder(""));
        } else {
            UnfollowContactDao.updateLatestMessage(String.valueOf(userModel.id), text);
            ModelLocator.getChatStore().enableGroupHistory();
            EventBus.getDefault().post(new TextHolder(""));
        }
    }

    /**
     * Single-message form of `saveMessages`, used by `uploadMessage` before the request is sent.
     */
    private void saveMessage(MessageInfo info) {
        InKeLog.logInfo("ChatEventManagerImpl", "insertMessage:messageInfo=" + info.toString());
        MessageDao.saveMessage(info);
        ModelLocator.getChatStore().enablePrivateHistory();
        EventBus.getDefault().post(new TextHolder(""));
    }

    /**
     * Builds the conversation entry from the receiver of an outgoing message. Unread is 0 because
     * the local user is the sender, and `updateTime` is now, so the contact is stamped with the
     * send time.
     */
    private void saveContactFromMessage(MessageInfo info) {
        InKeLog.logInfo("ChatEventManagerImpl", "insertContact:messageInfo=" + info.toString());
        ContactModel contact = new ContactModel();
        contact.userId = info.receiveUserInfo.id;
        contact.peerType = info.peerType;
        contact.userModel = info.receiveUserInfo;
        contact.updateTime = System.currentTimeMillis();
        contact.unreadCount = 0;
        contact.latestMessage = MessageDao.getMessageText(info);
        if (!"null".equals(info.receiveUserInfo.relation)
                && !"befollow".equals(info.receiveUserInfo.relation)) {
            ContactDao.saveContact(contact);
            ModelLocator.getChatStore().enableRoomHistory();
        } else {
            UnfollowContactDao.saveContact(contact);
            ModelLocator.getChatStore().enableGroupHistory();
        }
        EventBus.getDefault().post(new TextHolder(""));
        EventBus.getDefault().post(new TextHolder(""));

    }

    /**
     * Returns the value last stored by `removeMessage`.
     */
    @Override
    public int getUnreadCount() {
        return contactId;
    }

    /**
     * Only stores the id as text. `getLastMessageText` reads it back and `clearMessages` empties
     * it.
     */
    @Override
    public void setUnreadCount(int chatContactId) {
        InKeLog.logInfo("ChatEventManagerImpl", "setChatContactId:chatContactId:" + chatContactId);
        this.chatContactIdText = String.valueOf(chatContactId);
    }

    /**
     * Moves a contact between the two tables when its follow relation changes. The row is read
     * before it is deleted so it can be saved again. If no row exists in the source table, nothing
     * is saved in the target. Both histories are reloaded and both counts recomputed afterwards.
     */
    @Override
    public void addUser(UserModel userModel) {
        InKeLog.logInfo("ChatEventManagerImpl","updateContactFollowState:userModel="+userModel.toString());
        ModelLocator.getChatStore().enableRoomHistory();
        ModelLocator.getChatStore().enableGroupHistory();
        if (!"null".equals(userModel.relation)
                && !"befollow".equals(userModel.relation)) {
            // A followed relation moves the row from the unfollow table into `ContactDao` with
            // `isFollowing` set to true; the else branch does the reverse with false.
            ContactModel model = UnfollowContactDao.getContactByUid(userModel.id);
            UnfollowContactDao.deleteContact(userModel.id);
            Log.i("Ingkee", "" + model);
            if (model != null) {
                model.userModel.relation = userModel.relation;
                model.userModel.isFollowing = true;
                ContactDao.saveContact(model);
            }
        } else {
            ContactModel model = ContactDao.getContact(userModel.id);
            ContactDao.deleteContact(userModel.id);
            if (model != null) {
                model.userModel.relation = userModel.relation;
                model.userModel.isFollowing = false;
                UnfollowContactDao.saveContact(model);
            }
        }
        ModelLocator.getChatStore().countAll();
        ModelLocator.getChatStore().countPrivate();
        EventBus.getDefault().post(new TextHolder(""));
        EventBus.getDefault().post(new TextHolder(""));
    }

    /**
     * Deletes one stored message by id, then recomputes the contact's latest-message text from
     * what remains through `saveUserContact`.
     */
    @Override
    public void sendTextToUser(UserModel userModel, String messageId) {
        InKeLog.logInfo("ChatEventManagerImpl","deleteMessage:usereModel="+userModel.toString()+""+ messageId);
        MessageDao.deleteMessage(messageId);
        ModelLocator.getChatStore().enablePrivateHistory();
        EventBus.getDefault().post(new TextHolder(""));
        saveUserContact(userModel);
    }

    /**
     * Creates the local outgoing message. `sendState` 2 stays until a response handler writes 1 or
     * 0. The current time in ms serves as `messageId`, the key `TextSendResponseHandler` uses to
     * update the row. The contact is saved first, so the conversation appears before any upload.
     */
    @Override
    public void sendMessage(MessageBody messageBody, int type, UserModel userModel) {
        InKeLog.logInfo("ChatEventManagerImpl","sendMessage:messageBody="+messageBody.toString()+";messageType="+type+";userModel="+userModel.toString());
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.sendState = 2;
        messageInfo.sendFlag = 0;
        messageInfo.createTime = System.currentTimeMillis();
        messageInfo.receiveUserInfo = userModel;
        messageInfo.peerType = 1;
        messageInfo.messageId = System.currentTimeMillis();
        messageInfo.messageType = type;
        messageInfo.messageBody = messageBody;
        saveContactFromMessage(messageInfo);
        // Only types 4096 and 12288 are serialized and uploaded. Any other type only updates the
        // contact entry.
        if (messageInfo.messageType == 4096) {
            messageInfo.messageText = MessageJsonBuilder.messageToJson(messageInfo).toString();
            uploadMessage(messageInfo);
        } else if (messageInfo.messageType == 12288) {
            messageInfo.messageText = MessageJsonBuilder.messageToJson(messageInfo).toString();
            uploadGift(messageInfo);
        }
    }

    /**
     * Saves the message locally with its pending state first, so it shows at once. It then POSTs
     * (method 1) the JSON body, and the handler, keyed by `messageId`, marks the result.
     */
    public void uploadMessage(MessageInfo messageInfo) {
        InKeLog.logInfo("ChatEventManagerImpl","upMessage:messageInfo="+messageInfo.toString());
        saveMessage(messageInfo);
        RequestParams rPs = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.MESSAGE_SEND.getUrl()));
        rPs.setMethod(1);
        rPs.addParam("", messageInfo.receiveUserInfo.id);
        rPs.addParam("type", messageInfo.peerType);
        rPs.addParam("msg", MessageJsonBuilder.messageToJson(messageInfo));
        HttpClientUtil.postWithDns(rPs.getUrl(), rPs.transParamsToJson(), new TextSendResponseHandler(messageInfo.messageId));
    }

    /**
     * Resend: `sendTextToUser` deletes the stored copy by its row id and refreshes the preview.
     * The message then gets the new receiver, `id` 0 and `sendState` 2 again, keeps its
     * `messageId`, and goes back through the upload path for its type.
     */
    @Override
    public void sendMessageToUser(MessageInfo messageInfo, UserModel userModel) {
        InKeLog.logInfo("ChatEventManagerImpl","reSendMessage:messageInfo="+messageInfo.toString()+";userModel="+userModel.toString());
        sendTextToUser(userModel, String.valueOf(messageInfo.id));
        messageInfo.receiveUserInfo = userModel;
        messageInfo.id = 0;
        messageInfo.sendState = 2;
        messageInfo.sendFlag = 0;
        if (messageInfo.messageType == 4096) {
            uploadMessage(messageInfo);
        } else if (messageInfo.messageType == 12288) {
            uploadGift(messageInfo);
        }
    }

    @Override
    public int getOnlineCount() {
        return roomId;
    }

    @Override
    public void removeMessage(int contactId) {
        this.contactId = contactId;
    }

    /**
     * Unlike `uploadMessage`, nothing is stored before the request; the gift message is saved only
     * in `GiftSendResponseHandler.onSuccess`. The body must be a `GiftMessageBody`, because any
     * other body makes the cast throw `ClassCastException`.
     */
    public void uploadGift(MessageInfo messageInfo) {
        InKeLog.logInfo("ChatEventManagerImpl","upGift:messageInfo="+messageInfo.toString());
        RequestParams rPs = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.MESSAGE_SEND_GIFT.getUrl()));
        rPs.setMethod(1);
        rPs.addParam("", messageInfo.receiveUserInfo.id);
        rPs.addParam("type", messageInfo.peerType);
        rPs.addParam("gift_id", ((GiftMessageBody) messageInfo.getMessageBody()).giftModel.id);
        rPs.addParam("repeat", ((GiftMessageBody) messageInfo.getMessageBody()).giftModel.repeat);
        HttpClientUtil.postWithDns(rPs.getUrl(), rPs.transParamsToJson(), new GiftSendResponseHandler(messageInfo));
    }

    /**
     * Empties the text returned by `getLastMessageText`; the log line reads the field after it is
     * cleared.
     */
    @Override
    public void clearMessages() {
        this.chatContactIdText = "";
        InKeLog.logInfo("ChatEventManagerImpl", "resetChatContactId:chatContactId:" + chatContactIdText);
    }

    /**
     * Writes the send result onto the row with `messageId`: an empty body, an unparsable body or a
     * nonzero `dm_error` give state 1, and a successful send gives 0. Each path posts a refresh
     * event.
     */
    private class TextSendResponseHandler extends TextHttpResponseHandler {
        private long messageId;

        public TextSendResponseHandler(long messageId) {
            this.messageId = messageId;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            InKeLog.logInfo("ChatEventManagerImpl", "SendTextHttpResponseHandler:onSucess=" + responseBody);
            if (TextUtils.isEmpty(responseBody)) {
                MessageDao.updateSendState(messageId, 1);
                EventBus.getDefault().post(new TextHolder(""));
                return;
            }
            MessageSendModel messageSendModel = GsonHelper.fromJson(responseBody, MessageSendModel.class);
            if (null == messageSendModel || messageSendModel.dm_error != 0) {
                MessageDao.updateSendState(messageId, 1);
                EventBus.getDefault().post(new TextHolder(""));
                return;
            }
            // The server key from a successful send becomes the page cursor. When `next` is set,
            // `refreshChat` fetches the messages that arrived in between.
            ChatEventManagerImpl.this.lastKey = messageSendModel.key;
            if (messageSendModel.next) {
                ChatEventManagerImpl.this.refreshChat();
            }
            MessageDao.updateSendState(messageId, 0);
            EventBus.getDefault().post(new TextHolder(""));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody,
                      Throwable error) {

            InKeLog.logInfo("ChatEventManagerImpl", "SendTextHttpResponseHandler:onFailure=" + responseBody);
            // A transport failure marks the message with state 1, the same value as a rejected
            // send.
            MessageDao.updateSendState(messageId, 1);
            EventBus.getDefault().post(new TextHolder(""));
        }

        @Override
        public void onStart() {
        }
    }

    @Override
    public String getLastMessageText() {
        return chatContactIdText;
    }

    /**
     * Stores the value returned by `getDisplayMode`.
     */
    @Override
    public void setDisplayMode(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int getDisplayMode() {
        return sessionId;
    }

    /**
     * Only resets the cursor, so the next page request starts from "0" again.
     */
    @Override
    public void startChat() {

        lastKey = "0";
    }

    /**
     * Deletes a contact from `ContactDao` and every message whose peer is that id, then reloads
     * private and followed histories and counts.
     */
    @Override
    public void setStatus(int contactId) {
        ContactDao.deleteContact(Integer.valueOf(contactId));
        MessageDao.deleteMessagesByPeer(String.valueOf(contactId));
        ModelLocator.getChatStore().enablePrivateHistory();
        ModelLocator.getChatStore().enableRoomHistory();
        ModelLocator.getChatStore().countAll();
        EventBus.getDefault().post(new TextHolder(""));
        EventBus.getDefault().post(new TextHolder(""));
    }

    /**
     * Clears unread marks in both tables. Views refresh only if a row changed: 0 + 0 skips the
     * refresh, while 2 + 0 reloads both histories and both counts.
     */
    @Override
    public void stopChat() {
        int privateCount = ContactDao.resetAllUnread();
        int defaultCount = UnfollowContactDao.clearAllUnread();
        if (privateCount + defaultCount > 0) {
            ModelLocator.getChatStore().enableRoomHistory();
            ModelLocator.getChatStore().enableGroupHistory();
            ModelLocator.getChatStore().countPrivate();
            ModelLocator.getChatStore().countAll();
            EventBus.getDefault().post(new TextHolder(""));
            EventBus.getDefault().post(new TextHolder(""));
            EventBus.getDefault().post(new TextHolder(""));
        }
    }

    /**
     * Clears unread for one followed contact and refreshes only when a row changed.
     */
    @Override
    public void setPriority(int contactId) {
        int rt = ContactDao.clearUnread(contactId);
        if (rt > 0) {
            ModelLocator.getChatStore().enableRoomHistory();
            ModelLocator.getChatStore().countAll();
            EventBus.getDefault().post(new TextHolder(""));
            EventBus.getDefault().post(new TextHolder(""));
        }
    }

    /**
     * Trace: the first call requests at once and clears `isFirstFetch`. Later calls do something
     * only when the last page request has finished (`hasFetched` true) and no poll is queued. They
     * then set `isFetchPending` and run `MessagePollTask` after 1000 ms. While a request is in
     * flight, `onStart` has cleared `hasFetched`, so calls are dropped.
     */
    @Override
    public void refreshChat() {
        if (isFirstFetch) {
            isFirstFetch = false;
            requestMessagePage(lastKey);
        } else if (hasFetched) {
            if (isFirstFetch || isFetchPending) {
                return;
            }
            isFetchPending = true;
            mainHandler.postDelayed(new MessagePollTask(), 1000);
        }
    }

    /**
     * Reads `lastKey` when it runs, not when it is queued, so a cursor written in the meantime by
     * a send response is used.
     */
    private class MessagePollTask implements Runnable {
        @Override
        public void run() {
            requestMessagePage(lastKey);
        }
    }

    /**
     * Counterpart of `setPriority` for the unfollow table; it also recomputes the private count.
     */
    @Override
    public void setLimit(int contactId) {
        int rt = UnfollowContactDao.clearUnreadByUid(contactId);
        if (rt > 0) {
            ModelLocator.getChatStore().enableGroupHistory();
            ModelLocator.getChatStore().countPrivate();
            ModelLocator.getChatStore().countAll();
            EventBus.getDefault().post(new TextHolder(""));
            EventBus.getDefault().post(new TextHolder(""));
        }
    }

    /**
     * Both `onSuccess` and `onFailure` set `hasFetched` and clear `isFetchPending`, which lets
     * `refreshChat` schedule again. `onStart` clears both flags.
     */
    private class MessageResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                       String responseBody) {
            InKeLog.logInfo("ChatEventManagerImpl", "ReceiveTextHttpResponseHandler:onSuccess=" + responseBody);
            hasFetched = true;
            isFetchPending = false;

            if (TextUtils.isEmpty(responseBody)) {
                return;
            }

            MessageSendModel messageSendModel = GsonHelper.fromJson(responseBody,
                    MessageSendModel.class);

            if (null == messageSendModel || messageSendModel.dm_error != 0) {
                return;
            }
            // Each array element is parsed into the message list and the contact map. A
            // `JSONException` stops parsing, but the finally block still saves whatever was parsed
            // before it.
            ArrayList<MessageInfo> infoList = new ArrayList<MessageInfo>();
            HashMap<String, ContactModel> contacts = new HashMap<String, ContactModel>();
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray jsonArray = jsonObject.getJSONArray("");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ChatMessageParser.parseMessage(jsonArray.getJSONObject(i), infoList, contacts);
                }
            } catch (JSONException e) {

            } finally {
                if (infoList.size() != 0 && infoList != null) {
                    // Logs the count with the old and the new cursor, so it must run before
                    // `lastKey` is reassigned below.
                    LogReporter.getInstance().sendPullPrivateMessageLog(infoList.size(), lastKey, messageSendModel.key);
                    saveMessages(infoList);
                    saveContacts(contacts);
                }
            }
            // The cursor advances even when the batch was empty. With `next` set, `refreshChat`
            // (now with `hasFetched` true) queues a poll one second later, so pages chain until
            // the server stops reporting more.
            lastKey = messageSendModel.key;
            if (messageSendModel.next) {
                InKeLog.logInfo("ChatEventManagerImpl","为true的时候获取消息");
                refreshChat();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                       String responseBody, Throwable error) {
            hasFetched = true;
            isFetchPending = false;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A request has started: `refreshChat` calls are dropped until a response sets
            // `hasFetched` again.
            hasFetched = false;
            isFetchPending = false;
        }
    }

    /**
     * On success the sent gift comes back as a JSON string under "msg". It is parsed into a
     * `ServerGiftModel`, set as the new body with `sendState` 0, and the message is saved. On a
     * `JSONException` the message is still saved, with its original body and state. On failure
     * nothing is stored.
     */
    private class GiftSendResponseHandler extends TextHttpResponseHandler {

        private MessageInfo messageInfo;

        public GiftSendResponseHandler(MessageInfo messageInfo) {
            this.messageInfo = messageInfo;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                       String responseBody) {
            InKeLog.logInfo("ChatEventManagerImpl","SendGiftHttpResponseHandler:onSucess=" + responseBody);

            if (TextUtils.isEmpty(responseBody)) {
                return;
            }
            MessageSendModel messageSendModel = GsonHelper.fromJson(responseBody,
                    MessageSendModel.class);
            if (null == messageSendModel || messageSendModel.dm_error != 0) {
                return;
            }
            if (701 == messageSendModel.dm_error) {
                saveUserContact(messageInfo.receiveUserInfo);
                EventBus.getDefault().post(new TextHolder(""));
                return;
            }
            ServerGiftModel model = new ServerGiftModel();
            String giftName = "";
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                giftName = jsonObject.getString("msg");
                model = GsonHelper.fromJson(giftName, ServerGiftModel.class);
                GiftMessageBody body = new GiftMessageBody();
                body.giftModel = model;
                messageInfo.sendState = 0;
                messageInfo.setMessageBody(body);
            } catch (JSONException e) {
            } finally {
                // Saving sits in finally, so a parse error still records the sent gift in history.
                MessageDao.saveMessage(messageInfo);
                ModelLocator.getChatStore().enablePrivateHistory();
            }
            // The `MessageCenter` notification and the refresh event follow the save, so listeners
            // see the stored message.
            MessageCenter.getInstance().sendMessage(3062, 0, 0, null);
            EventBus.getDefault().post(new TextHolder(""));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                       String responseBody, Throwable error) {
            InKeLog.logInfo("ChatEventManagerImpl", "SendGiftHttpResponseHandler:onFailure=" + responseBody);
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * Stores the value returned by `getOnlineCount`.
     */
    @Override
    public void removeUser(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Switches data to the current account. The cursor is reset first. The open database is closed
     * and the manager and helper singletons are dropped, then rebuilt under the updated name, in
     * that order, because helper and manager must both point at the new file before any store
     * reloads. Afterwards the private page (`refreshChat`) and the system messages (`hideChat`,
     * without the throttle) are fetched again.
     */
    @Override
    public void resetChat() {
        InKeLog.logInfo("ChatEventManagerImpl","switchAccount:id"+UserManager.getInstance().getUid());
        startChat();
        DbManager.getInstance().db.close();
        DbManager.getInstance().releaseInstance();
        DbHelper.clearInstance();
        DbManager.getInstance().updateDbName();
        DbHelper.getInstance(InKeApplication.getInstance());
        DbManager.getInstance().rebindHelper(InKeApplication.getInstance());

        ModelLocator.getChatStore().enablePrivateHistory();
        ModelLocator.getChatStore().enableRoomHistory();
        ModelLocator.getChatStore().enableGroupHistory();
        ModelLocator.getChatController().refreshChat();
        ModelLocator.getChatController().hideChat();
        ModelLocator.getChatStore().countAll();
        ModelLocator.getChatStore().countPrivate();
        EventBus.getDefault().post(new TextHolder(""));

    }

    /**
     * Reloads all histories, restarts the cursor at "0", requests a page and goes through the
     * throttled `showChat` for system messages.
     */
    @Override
    public void releaseChat() {

        ModelLocator.getChatStore().enablePrivateHistory();
        ModelLocator.getChatStore().enableGroupHistory();
        ModelLocator.getChatStore().enableRoomHistory();
        ModelLocator.getChatController().startChat();
        ModelLocator.getChatController().refreshChat();
        ModelLocator.getChatController().showChat();
        ModelLocator.getChatStore().countAll();
        ModelLocator.getChatStore().countPrivate();
    }

    /**
     * Throttled system fetch. The first call always fetches; later calls fetch only when more than
     * 600000 ms have passed. Example: a last fetch at time t, a call at t+5 min returns, and a
     * call at t+11 min fetches and sets the time to now.
     */
    @Override
    public void showChat() {
        if (isFirstSystemFetch) {
            isFirstSystemFetch = false;
            lastSystemFetchTime = System.currentTimeMillis();
            hideChat();
        } else {
            if (System.currentTimeMillis() - lastSystemFetchTime <= 600000) {
                return;
            }
            InKeLog.logInfo("ChatEventManagerImpl", "多次拉取系统消息=" + System.currentTimeMillis());
            lastSystemFetchTime = System.currentTimeMillis();
            hideChat();
        }
    }

    /**
     * Counterpart of `setStatus` for the unfollow table: it deletes the contact and its messages,
     * then reloads the private and unfollowed histories and the counts.
     */
    @Override
    public void setVisible(int roomId) {
        UnfollowContactDao.deleteContact(roomId);
        MessageDao.deleteMessagesByPeer(String.valueOf(roomId));
        ModelLocator.getChatStore().enablePrivateHistory();
        ModelLocator.getChatStore().enableGroupHistory();
        ModelLocator.getChatStore().countPrivate();
        ModelLocator.getChatStore().countAll();
        EventBus.getDefault().post(new TextHolder(""));
        EventBus.getDefault().post(new TextHolder(""));
    }

    /**
     * Sends a GET for system messages with no cursor, so each call asks for the same endpoint
     * state. Callers go through `showChat` to get the ten-minute limit; `resetChat` calls it
     * directly.
     */
    @Override
    public void hideChat() {
        InKeLog.logInfo("ChatEventManagerImpl","getSystemMessage="+ System.currentTimeMillis());
        RequestParams rPs = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.MESSAGE_GET_SYS.getUrl()));
        rPs.setMethod(0);
        InKeLog.logInfo("ChatEventManagerImpl",
                "getSystemMessage:url=" + rPs.getUrl());
        HttpClientUtil.getWithDns(rPs.getUrl(), new SystemMessageResponseHandler());
    }

    /**
     * Parses like `MessageResponseHandler`, but uses no cursor, sets no fetch flags and never
     * chains. Its log reports "0" for both keys.
     */
    private class SystemMessageResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                       String responseBody) {
            InKeLog.logInfo("ChatEventManagerImpl", "ReceiveSystemTextHttpResponseHandler:onSucess=" + responseBody);
            if (TextUtils.isEmpty(responseBody)) {
                return;
            }
            MessageSendModel messageSendModel = GsonHelper.fromJson(responseBody,
                    MessageSendModel.class);
            if (null == messageSendModel || messageSendModel.dm_error != 0) {
                return;
            }
            ArrayList<MessageInfo> infoList = new ArrayList<MessageInfo>();
            HashMap<String, ContactModel> contacts = new HashMap<String, ContactModel>();
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray jsonArray = jsonObject.getJSONArray("");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ChatMessageParser.parseSystemMessage(jsonArray.getJSONObject(i), infoList, contacts);
                }
            } catch (JSONException e) {
                InKeLog.logInfo("ChatEventManagerImpl", "ReceiveSystemTextHttpResponseHandler=" + e.toString());
            } finally {
                if (infoList.size() != 0 && infoList != null) {
                    LogReporter.getInstance().sendPullPrivateMessageLog(infoList.size(), "0", "0");
                    saveMessages(infoList);
                    saveContacts(contacts);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                       String responseBody, Throwable error) {
            InKeLog.logInfo("ChatEventManagerImpl", "ReceiveSystemTextHttpResponseHandler:onFailure=" + responseBody);
        }

    }

    /**
     * Returns the unread contacts from `ContactDao` only. The empty list made first is replaced by
     * the DAO result.
     */
    @Override
    public ArrayList<ContactModel> getMessages() {
        ArrayList<ContactModel> mList = new ArrayList<ContactModel>();
        mList = ContactDao.getUnreadContacts();
        return mList;
    }
}

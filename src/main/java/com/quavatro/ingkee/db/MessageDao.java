/*
 * Stores and reads chat messages in the message table through the shared DbManager database. Rows
 * are written from MessageInfo by toContentValues and read back by parseMessage, which rebuilds
 * the typed body from the JSON kept in the message column. getMessages pages around a row id. It
 * first records the peer's oldest id in the static firstMessageId so parseMessage can flag that
 * row; other readers see whatever value the last getMessages left. Writes hold DbManager.lock;
 * reads do not.
 */
package com.quavatro.ingkee.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.entity.room.ServerGiftModel;
import com.quavatro.ingkee.v1.chat.model.chat.MessageInfo;
import com.quavatro.ingkee.v1.chat.model.chat.body.AudioMessageBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.GiftMessageBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.ImageMessageBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.SystemLinkBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.TextMessageBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDao {
    /**
     * Id of the oldest row for the peer last loaded by getMessages. It is 0 before that, which
     * matches no autoincrement id because those start at 1.
     */
    private static int firstMessageId;

    /**
     * Matches on the mid column, so messageId is the message's own id, not the row id. Returns the
     * number of rows changed, which is 0 when none match.
     */
    public static int updateSendState(long messageId, int state) {
        int count = 0;
        synchronized (DbManager.lock) {
            ContentValues values = new ContentValues();
            values.put("sendstate", state);
            count = DbManager.getInstance().db.update("message", values, "mid=?",
                    new String[]{String.valueOf(messageId)});
        }
        return count;
    }

    public static int deleteMessage(String id) {
        synchronized (DbManager.lock) {
            String sql = "delete from message where id = ?";
            DbManager.getInstance().db.execSQL(sql, new Object[]{id});
        }
        return 0;
    }

    /**
     * Expects the cursor to be already positioned on a row that has every message column, as from
     * select *.
     */
    public static MessageInfo parseMessage(Cursor cursor) {
        MessageInfo message = new MessageInfo();
        message.id = cursor.getInt(cursor.getColumnIndex("id"));
        // marks the oldest stored message of the peer
        if (firstMessageId == message.id) {
            message.firstFlag = true;
        }
        message.messageId = cursor.getLong(cursor.getColumnIndex("mid"));
        message.sendState = cursor.getInt(cursor.getColumnIndex("sendstate"));
        message.peerId = cursor.getInt(cursor.getColumnIndex("peerid"));
        message.sendFlag = cursor.getInt(cursor.getColumnIndex("issend"));
        message.messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        message.peerType = cursor.getInt(cursor.getColumnIndex("type"));
        message.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
        message.messageText = cursor.getString(cursor.getColumnIndex("message"));
        // The body type follows messageType: 4096 parses a TextMessageBody and 12288 parses a
        // ServerGiftModel from the stored JSON. Types not handled below get no setMessageBody
        // call.
        if (4096 == message.messageType) {
            message.setMessageBody(GsonHelper
                    .fromJson(cursor.getString(cursor.getColumnIndex("message")),
                            TextMessageBody.class));
        }
        if (12288 == message.messageType) {
            GiftMessageBody body = new GiftMessageBody();
            body.giftModel = GsonHelper.fromJson(cursor.getString(cursor.getColumnIndex("message")),ServerGiftModel.class);
            message.setMessageBody(body);
        }

        // Needs both desc.content and link. If either is missing, the JSONException is caught and
        // setMessageBody is skipped, while messageText still holds the raw JSON.
        if (20480 == message.messageType) {
            try {
                String json = cursor.getString(cursor.getColumnIndex("message"));
                String notice = new JSONObject(json).getJSONObject("desc")
                        .getString("content");
                String link = new JSONObject(json).getString("link");
                SystemLinkBody body = new SystemLinkBody();
                body.link = link;
                body.content = notice;
                message.setMessageBody(body);
            } catch (JSONException e) {

            }
        }
        // Audio and image rows get empty bodies, so their details stay only in messageText.
        if (16384 == message.messageType) {
            message.setMessageBody(new AudioMessageBody());
        }
        if (8192 == message.messageType) {
            message.setMessageBody(new ImageMessageBody());
        }
        return message;
    }

    /**
     * Fetches up to number/2 rows at or before messageId and up to number/2 rows at or after it;
     * the union drops the row both halves share. For example, number 21 gives start 10. If the
     * peer's ids were contiguous and row 50 existed, the result would hold rows 41 to 59, which is
     * 19 rows.
     */
    public static ArrayList<MessageInfo> getMessages(String peerId, int messageId, int number) {
        ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();

        int start = number / 2;
        Cursor cursor = DbManager
                .getInstance().db
                .rawQuery(
                        "select * from message where id in("
                                + "select id from message where peerid = ? and id <=? order by id desc limit 0,?"
                                + ") union select * from message where id in "
                                + "(select id from message where peerid = ? and id >=? order by id asc limit 0,?"
                                + ")", new String[]{peerId, String.valueOf(messageId),
                                String.valueOf(start), peerId, String.valueOf(messageId),
                                String.valueOf(start)});
        // Must run before parsing so that parseMessage compares each row against this peer's
        // oldest id.
        firstMessageId = getFirstMessageId(peerId);
        while (cursor.moveToNext()) {
            list.add(parseMessage(cursor));
        }
        cursor.close();
        return list;

    }

    public static void saveMessage(MessageInfo message) {
        synchronized (DbManager.lock) {
            ContentValues values = toContentValues(message);
            DbManager.getInstance().db.insert("message", null, values);
        }
    }

    /**
     * All inserts share one transaction. If any insert throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back the whole batch, and the exception is not rethrown.
     */
    public static void saveMessages(ArrayList<MessageInfo> messages) {

        synchronized (DbManager.lock) {
            DbManager.getInstance().db.beginTransaction();
            try {
                for (MessageInfo message : messages) {
                    ContentValues values = toContentValues(message);
                    DbManager.getInstance().db.insert("message", null, values);
                }
                DbManager.getInstance().db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                DbManager.getInstance().db.endTransaction();
            }
        }

    }

    /**
     * Casts the body according to the type, so a text or gift message must have its body set.
     * Every other type yields an empty string.
     */
    public static String getMessageText(MessageInfo message) {
        String msg = "";
        if (4096 == message.messageType) {
            msg = ((TextMessageBody) message.messageBody).content;
        } else if (12288 == message.messageType) {
            msg = ((GiftMessageBody) message.messageBody).giftModel.name;
        }
        return msg;
    }

    public static void deleteMessagesByPeer(String uid) {
        synchronized (DbManager.lock) {
            String sql = "delete from message where peerid = ?";
            DbManager.getInstance().db.execSQL(sql, new Object[]{uid});
        }
    }

    /**
     * Returns 0 when the peer has no rows.
     */
    public static int getFirstMessageId(String peerId) {
        int firstMessageId = 0;
        Cursor cursor = DbManager.getInstance().db
                .rawQuery("select id from message where peerid = ? order by id asc limit 0,1",
                        new String[]{peerId});

        if (cursor != null)
            if (cursor.moveToFirst()) {
                firstMessageId = cursor.getInt(cursor.getColumnIndex("id"));
            }
        if (cursor != null)
            cursor.close();
        return firstMessageId;
    }

    /**
     * peerid comes from receiveUserInfo, so that field must be non-null. The row id is left to
     * autoincrement.
     */
    public static ContentValues toContentValues(MessageInfo message) {
        ContentValues values = new ContentValues();
        values.put("mid", message.messageId);
        values.put("message", message.messageText);
        values.put("sendstate", message.sendState);
        values.put("peerid", message.receiveUserInfo.id );
        values.put("issend", message.sendFlag);
        values.put("messagetype", message.messageType);
        values.put("type", message.peerType);
        values.put("createtime", message.createTime);
        return values;
    }
    /**
     * When the peer has no row, a blank MessageInfo is passed to getMessageText.
     */
    public static String getLastMessageText(String uid) {
        Cursor cursor = DbManager
                .getInstance().db
                .rawQuery(
                        "select * from message where peerid = ? order by id desc limit 0,1",
                        new String[]{uid});
        MessageInfo info = new MessageInfo();
        if (null != cursor && cursor.moveToFirst()) {
            info = parseMessage(cursor);
        }
        if (null != cursor) {
            cursor.close();
        }
        return MessageDao.getMessageText(info);
    }

    /**
     * Returns the highest row id for the peer, which is the newest one inserted, or 0 when the
     * peer has no rows.
     */
    public static int getLastMessageId(String uid) {
        int messageId = 0;
        Cursor cursor = DbManager
                .getInstance().db.rawQuery(
                "select id from message where peerid = ? order by id desc limit 0,1",
                new String[]{uid});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                messageId = cursor.getInt(cursor.getColumnIndex("id"));
            }
            cursor.close();
        }
        return messageId;
    }

}

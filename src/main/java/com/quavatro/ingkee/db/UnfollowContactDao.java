package com.quavatro.ingkee.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.chat.ContactModel;
import com.quavatro.ingkee.v1.chat.model.chat.MessageJsonBuilder;

import java.util.ArrayList;

/**
 * Stores chat contacts kept apart from the followed-contact table; writes hold DbManager.lock,
 * reads do not.
 */
public class UnfollowContactDao {

    /**
     * get a single contact by userId
     * 
     * @param userId
     * @return Contact
     */
    public static ContactModel getContactByUid(int userId) {
        // Stays null when no row matches the uid, so callers must handle a null result.
        ContactModel contact = null;
        Cursor cursor = DbManager.getInstance().db.rawQuery(
                "select * from unfollowcontact where uid = ? ", new String[] { String.valueOf(userId) });
        // 只需要一个结果
        if (cursor != null && cursor.moveToFirst()) {
            contact = new ContactModel();
            contact.contactId = cursor.getInt(cursor.getColumnIndex("id"));
            contact.userId = cursor.getInt(cursor.getColumnIndex("uid"));
            // userinfo holds the JSON written by MessageJsonBuilder.userToJson in saveContact,
            // read back into UserModel.
            contact.userModel = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("userinfo")), UserModel.class);
            contact.unreadCount = cursor.getInt(cursor.getColumnIndex("unread"));
            contact.block = cursor.getInt(cursor.getColumnIndex("block"));
            contact.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
            contact.peerType = cursor.getInt(cursor.getColumnIndex("peertype"));
            contact.latestMessage = cursor.getString(cursor.getColumnIndex("latestmessage"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return contact;
    }

    /**
     * 根据 userId 存储一个 contact
     * @param contact
     * 
     */
    public static void saveContact(ContactModel contact) {
        // Both deletes and the insert run under one lock, so other locked writers never see the
        // contact half-moved.
        synchronized (DbManager.lock) {
            // 从好友表删除该联系人
            ContactDao.deleteContact(contact.userModel.id);
            // 从本表删除该联系人
            deleteContact(contact.userModel.id);
            // The key comes from contact.userModel.id, not contact.userId, so userModel must not
            // be null here.
            ContentValues values = new ContentValues();
            values.put("uid", contact.userModel.id);
            values.put("userinfo", MessageJsonBuilder.userToJson(contact.userModel).toString());
            values.put("unread", contact.unreadCount);
            values.put("block", contact.block);
            values.put("updatetime", contact.updateTime);
            values.put("peerType", contact.peerType);
            values.put("latestmessage", contact.latestMessage);
            // Delete then insert replaces any old row, so a re-saved contact gets a new id and
            // sorts first by id desc.
            DbManager.getInstance().db.insert("unfollowcontact", null, values);
        }
    }

    /**
     * 更新最后一条消息
     * @param userId 用户id
     * @param content 内容
     */
    public static void updateLatestMessage(String userId, String content) {
        synchronized (DbManager.lock) {
            ContentValues values = new ContentValues();
            values.put("latestmessage", content);
            // The uid is passed as text; if no row has that uid, nothing is written.
            DbManager.getInstance().db.update("unfollowcontact", values, "uid=?", new String[] { userId });
        }
    }
    
    /**
     * get the unread count of contact specified by userId
     *
     * @return unread sum
     */
    public static int getUnreadCount(int userId) {
        int unreadCount = 0;
        Cursor cursor = DbManager.getInstance().db.rawQuery("select unread from unfollowcontact where uid = ?",
                new String[] { String.valueOf(userId) });
        // A uid with no row reads as 0 unread.
        if (cursor != null && cursor.moveToFirst()) {
            unreadCount = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return unreadCount;
    }

    /**
     * get all unread count
     *
     * @return unread sum
     */
    public static int getTotalUnread() {
        int total = 0;
        // An empty table still returns one row, whose sum is NULL.
        Cursor cursor = DbManager.getInstance().db.rawQuery("select sum(unread) from unfollowContact ", null);
        if (cursor != null && cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return total;
    }

    /**
     * get contacts around the given id
     * 
     * @param updateId lastUpdateId
     * @param offset total count, half taken on each side of updateId
     * @return contacts ordered by id desc
     */
    public static ArrayList<ContactModel> getContactsAround(int updateId, int offset) {
        ArrayList<ContactModel> result = new ArrayList<ContactModel>();
        // Integer division: offset 7 gives half 3, so at most 6 rows; offset 0 or 1 gives an empty
        // list.
        int half = offset / 2;

        // The union drops duplicate rows, so the row whose id equals updateId appears once even
        // though both sides match it.
        Cursor cursor = DbManager
                .getInstance()
                .db.rawQuery(
                        "select * from (select * from unfollowcontact where id in (select id from unfollowcontact where id >=? order by id desc limit 0,?) union select * from unfollowcontact where id in(select id from unfollowcontact where id <=? order by id desc limit 0,?)) order by id desc",
                        new String[] { String.valueOf(updateId), String.valueOf(half), String.valueOf(updateId), String.valueOf(half) });

        while (cursor.moveToNext()) {
            ContactModel contact = new ContactModel();
            contact.contactId = cursor.getInt(cursor.getColumnIndex("id"));
            contact.userId = cursor.getInt(cursor.getColumnIndex("uid"));
            contact.userModel = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("userinfo")), UserModel.class);

            contact.unreadCount = cursor.getInt(cursor.getColumnIndex("unread"));
            contact.block = cursor.getInt(cursor.getColumnIndex("block"));
            contact.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
            contact.peerType = cursor.getInt(cursor.getColumnIndex("peertype"));
            contact.latestMessage = cursor.getString(cursor.getColumnIndex("latestmessage"));
            result.add(contact);
        }

        cursor.close();
        return result;
    }

    /**
     * get the last id
     * 
     * @return the largest contact id
     */
    public static int getLatestId() {
        // Returns 0 when the table is empty.
        int id = 0;
        Cursor cursor = DbManager.getInstance().db.rawQuery("select id from unfollowcontact order by id desc limit 0,1", null);
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * clear all the unread
     * 
     * @return affected rows
     */
    public static int clearAllUnread() {
        int affected = 0;
        synchronized (DbManager.lock) {
            ContentValues values = new ContentValues();
            values.put("unread ", "0");
            // A null where clause updates every row; the result is the number of rows changed.
            affected = DbManager.getInstance().db.update("unfollowcontact", values, null, null);
        }
        return affected;
    }

    /**
     * clear the unread count specified by userId
     * 
     * @param userId
     * @return affected rows
     */
    public static int clearUnreadByUid(int userId) {
        int affected = 0;
        synchronized (DbManager.lock) {
            ContentValues values = new ContentValues();
            values.put("unread ", "0");
            affected = DbManager.getInstance().db.update("unfollowcontact", values, "uid = ?", new String[] { String.valueOf(userId) });
        }
        return affected;
    }

    /**
     * 物理删除指定 uid 的联系人
     * 
     * @param record
     * 
     */
    public static void deleteContact(int record) {
        synchronized (DbManager.lock) {
            // record is the uid; as an int it can only add digits to the SQL text.
            String sql = "delete from unfollowcontact where uid = " + record;
            DbManager.getInstance().db.execSQL(sql);
        }
    }
}

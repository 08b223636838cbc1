package com.quavatro.ingkee.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.chat.ContactModel;
import com.quavatro.ingkee.v1.chat.model.chat.MessageJsonBuilder;

import java.util.ArrayList;

/**
 * These are static helpers over the contact table, all going through the DbManager singleton.
 * Writes hold DbManager.lock and reads do not.
 */
public class ContactDao {

    public static int getTotalUnread() {
        int count = 0;
        Cursor cursor = DbManager
                .getInstance().db.rawQuery("select sum(unread) from contact ",null);
        if (cursor != null)
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
        if (cursor != null)
            cursor.close();
        return count;
    }
    
    public static int updateLatestMessage(String uid, String latestMessage) {
        int count = 0;
        synchronized (DbManager.lock) {
            ContentValues values = new ContentValues();
            values.put("latestmessage", latestMessage);
            count = DbManager.getInstance().db.update("contact", values, "uid=?",
                    new String[]{uid});
        }
        return count;
    }

    /**
     * This returns null when no row has that uid. If several rows match, only the first is read.
     * The BOOLEAN block column is read as an int.
     */
    public static ContactModel getContact(int uid) {
        ContactModel model = null;
        Cursor cursor = DbManager
                .getInstance().db.rawQuery("select * from contact where uid = ? ",
                        new String[]{String.valueOf(uid)});
        if (cursor != null)
            if (cursor.moveToFirst()) {
                model = new ContactModel();
                model.contactId = cursor.getInt(cursor
                        .getColumnIndex("id"));
                model.userId = cursor.getInt(cursor
                        .getColumnIndex("uid"));
                Gson gson = new Gson();
                model.userModel = gson
                        .fromJson(cursor.getString(cursor.getColumnIndex("userinfo")),
                                UserModel.class);

                model.unreadCount = cursor.getInt(cursor.getColumnIndex("unread"));
                model.block = cursor.getInt(cursor.getColumnIndex("block"));
                model.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
                model.peerType = cursor.getInt(cursor.getColumnIndex("peertype"));
                model.latestMessage = cursor.getString(cursor.getColumnIndex("latestmessage"));
            }
        if (cursor != null)
            cursor.close();
        return model;
    }

    public static ArrayList<ContactModel> getContactsAround(int uid, int count) {
        ArrayList<ContactModel> list = new ArrayList<ContactModel>();
        count = count / 2;
        // the position is counted back from the newest contact row
        uid = getMaxContactId() - uid;
        // count was halved above, so count 20 allows up to 10 rows on each side of the pivot and
        // an odd 5 allows 2. With a max id of 50 and uid 5, the pivot is 45. Each branch takes the
        // highest ids on its side. The union drops the row shared at id 45, and the outer query
        // orders the result newest first.
        Cursor cursor = DbManager
                .getInstance().db
                .rawQuery(
                        "select * from (select * from contact where id in (select id from contact where id >=? order by id desc limit 0,?) union select * from contact where id in(select id from contact where id <=? order by id desc limit 0,?)) order by id desc",
                        new String[]{String.valueOf(uid), String.valueOf(count),
                                String.valueOf(uid), String.valueOf(count)});
        while (cursor.moveToNext()) {
            ContactModel model = new ContactModel();
            model.contactId = cursor.getInt(cursor.getColumnIndex("id"));
            model.userId = cursor.getInt(cursor.getColumnIndex("uid"));
            Gson gson = new Gson();
            model.userModel = gson.fromJson(cursor.getString(cursor.getColumnIndex("userinfo")),
                    UserModel.class);
            model.unreadCount = cursor.getInt(cursor.getColumnIndex("unread"));
            model.block = cursor.getInt(cursor.getColumnIndex("block"));
            model.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
            model.peerType = cursor.getInt(cursor.getColumnIndex("peertype"));
            model.latestMessage = cursor.getString(cursor.getColumnIndex("latestmessage"));
            list.add(model);
        }
        cursor.close();
        return list;

    }

    /**
     * Old rows for this uid are deleted from both tables first, so the user ends up in exactly one
     * contact row and no unfollowcontact row. The new insert gets a higher id, which makes this
     * the newest contact. The nested deleteContact locks the same monitor again, and Java monitors
     * allow this reentry.
     */
    public static void saveContact(ContactModel contact) {
        synchronized (DbManager.lock) {
            deleteContact(contact.userModel.id);
            UnfollowContactDao.deleteContact(contact.userModel.id);
            ContentValues values = new ContentValues();
            values.put("uid",contact.userModel.id);
            values.put("userinfo", MessageJsonBuilder.userToJson(contact.userModel)
                    .toString());
            values.put("unread", contact.unreadCount);
            values.put("block", contact.block);
            values.put("updatetime", contact.updateTime);
            values.put("peerType", contact.peerType);
            values.put("latestmessage", contact.latestMessage);
            DbManager.getInstance().db.insert("contact", null, values);
        }
    }

    /**
     * This returns 0 when the table is empty.
     */
    public static int getMaxContactId() {
        int id = 0;
        Cursor cursor = DbManager.getInstance().db
                .rawQuery("select id from contact order by id desc limit 0,1", new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * uid is an int, so it is concatenated straight into the SQL text.
     */
    public static void deleteContact(int uid) {
        synchronized (DbManager.lock) {
            String sql = "delete from contact where uid = " + uid;
            DbManager.getInstance().db.execSQL(sql);
        }
    }

    /**
     * The return value is the number of contact rows touched, which is every row in the table.
     */
    public static int resetAllUnread() {
        int count = 0;
        synchronized (DbManager.lock) {
            ContentValues values = new ContentValues();
            values.put("unread ", "0");
            count = DbManager.getInstance().db.update("contact", values, null, null);
        }
        return count;
    }

    public static int getUnread(int uid) {
        int unread = 0;
        Cursor cursor = DbManager
                .getInstance().db.rawQuery("select unread from contact where uid = ?",
                        new String[]{String.valueOf(uid)});
        if (cursor != null)
            if (cursor.moveToFirst()) {
                unread = cursor.getInt(0);
            }
        if (cursor != null)
            cursor.close();
        return unread;
    }

    /**
     * The return value is the number of rows for this uid that were updated, and 0 when there is
     * no such contact.
     */
    public static int clearUnread(int uid) {
        int count = 0;
        synchronized (DbManager.lock) {
            ContentValues values = new ContentValues();
            values.put("unread ", "0");
            count = DbManager
                    .getInstance().db.update("contact", values, "uid=?",new String[]{ String.valueOf(uid)});
        }
        return count;
    }

    /**
     * The union works only because both tables share identical columns. It also drops rows that
     * are identical in every column. Each table keeps its own autoincrement ids, so contactId
     * values can repeat across the two sources.
     */
    public static ArrayList<ContactModel> getUnreadContacts() {
        ArrayList<ContactModel> list = new ArrayList<>();
        Cursor cursor = DbManager
                .getInstance().db
                .rawQuery(
                        "select * from contact where unread > ? union select * from unfollowcontact where unread> ?",
                        new String[]{"0", "0"});
        while (cursor.moveToNext()) {
            ContactModel model = new ContactModel();
            model.contactId = cursor.getInt(cursor.getColumnIndex("id"));
            model.userId = cursor.getInt(cursor.getColumnIndex("uid"));
            Gson gson = new Gson();
            model.userModel = gson.fromJson(cursor.getString(cursor.getColumnIndex("userinfo")),
                    UserModel.class);
            model.unreadCount = cursor.getInt(cursor.getColumnIndex("unread"));
            model.block = cursor.getInt(cursor.getColumnIndex("block"));
            model.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
            model.peerType = cursor.getInt(cursor.getColumnIndex("peertype"));
            model.latestMessage = cursor.getString(cursor.getColumnIndex("latestmessage"));
            list.add(model);
        }
        cursor.close();
        return list;

    }
}

/*
 * Holds one process-wide writable SQLiteDatabase in db for the DAO classes to use. getInstance
 * builds the manager on first use with the application context, and that takes the shared DbHelper
 * and opens the database at once. createTables defines the schema and runs from DbHelper.onCreate.
 * After the user changes, DbHelper.clearInstance must run before rebindHelper; otherwise the same
 * helper and file are reopened. releaseInstance lets the next getInstance build a fresh manager.
 */
package com.quavatro.ingkee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.core.manager.UserManager;

public class DbManager {
    public static String dbName = "ingkee" + UserManager.getInstance().getUid();
    private static DbHelper helper;

    private static DbManager instance;

    /**
     * Monitor that MessageDao holds around its writes to db. The one-element array serves only as
     * a lock object.
     */
    public static byte[] lock = new byte[1];
    public SQLiteDatabase db;

    public DbManager(Context context) {
        super();
        InKeLog.logInfo("DbManager", "DbManager=DbManager");
        helper = DbHelper.getInstance(context);
        openDatabase();
    }

    public static DbManager getInstance() {
        DbManager manager;
        synchronized (DbManager.class) {
            if (null == instance) {
                instance = new DbManager(InKeApplication.getInstance());
            }
            manager = instance;
        }
        return manager;
    }

    /**
     * The message table is indexed on peerid and mid because MessageDao filters and updates by
     * those columns. The contact and unfollowcontact tables share the same column layout.
     */
    public static void createTables(SQLiteDatabase db) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("create table message (")
                .append("id INTEGER primary key autoincrement,")
                .append("mid TEXT,").append("message TEXT,")
                .append("sendstate INTEGER,").append("peerid INTEGER,")
                .append("issend INTEGER").append(",messagetype INTEGER,")
                .append("type INTEGER,").append("createtime Text )");

        db.execSQL(sqlBuffer.toString());
        db.execSQL("create index peerid on message (peerid)");
        db.execSQL("create index mid on message (mid)");

        StringBuffer sqlBuffer11 = new StringBuffer();
        sqlBuffer11.append("create table contact (")
                .append("id INTEGER primary key autoincrement,")
                .append("uid Varchar(20),").append("userinfo TEXT,")
                .append("unread INTEGER,").append("block BOOLEAN,")
                .append("peertype INTEGER,").append("relation INTEGER,")
                .append("latestmessage TEXT,").append("updatetime TEXT )");

        db.execSQL(sqlBuffer11.toString());

        StringBuffer sqlBuffer22 = new StringBuffer();
        sqlBuffer22.append("create table unfollowcontact (")
                .append("id INTEGER primary key autoincrement,")
                .append("uid Varchar(20),").append("userinfo TEXT,")
                .append("unread INTEGER,").append("block BOOLEAN,")
                .append("peertype INTEGER,").append("relation INTEGER,")
                .append("latestmessage TEXT,").append("updatetime TEXT )");

        db.execSQL(sqlBuffer22.toString());

    }

    /**
     * Reopens db from whatever DbHelper.getInstance returns. The context is used only when that
     * helper was cleared beforehand.
     */
    public void rebindHelper(Context context) {
        synchronized (this) {
            helper = DbHelper.getInstance(context);
            openDatabase();
        }
    }

    public void updateDbName() {
        dbName = "ingkee" + UserManager.getInstance().getUid();
        InKeLog.logInfo("DbManager", "setDbName = " + dbName);
    }

    public void openDatabase() {
        synchronized (this) {
            db = helper.getWritableDatabase();
        }
    }

    /**
     * After this, db stays null until openDatabase or rebindHelper runs, so DAO calls need one of
     * them first.
     */
    public void closeDatabase() {
        synchronized (this) {
            if (null != db) {
                db.close();
                db = null;
            }
        }
    }

    public void releaseInstance() {
        synchronized (this) {
            instance = null;
        }
    }

}

/*
 * Opens a SQLite database whose file name is "Ingkee" plus the current user's uid, keeps one
 * shared helper for it, and builds the schema through DbManager.createTables when that file is
 * first created.
 */
package com.quavatro.ingkee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quavatro.ingkee.v1.core.manager.UserManager;

public class DbHelper extends SQLiteOpenHelper {
    public static DbHelper instance;

    public DbHelper(Context context) {
        super(context, "Ingkee" + UserManager.getInstance().getUid(), null, 1);
    }

    /**
     * Creates the helper lazily under the class lock. Later calls ignore the context until
     * clearInstance resets the field.
     */
    public static DbHelper getInstance(Context context) {
        DbHelper dbHelper;

        synchronized (DbHelper.class) {
            if (null == instance) {
                Log.i("DbManager", "helper == null");
                instance = new DbHelper(context);

            }
            dbHelper = instance;
        }

        return dbHelper;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbManager.createTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

/*
 * Opens the SQLite file "growing.db" at schema version 3 and creates or migrates its table with
 * SQL held by DatabaseManager. An upgrade from version 2 keeps data by running two statements;
 * every other upgrade or downgrade drops the table and rebuilds it, losing stored rows.
 */
package com.growingio.android.sdk.collection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.growingio.android.sdk.util.FileUtils;

class DatabaseHelper extends SQLiteOpenHelper {

    final DatabaseManager owner;

    DatabaseHelper(DatabaseManager databaseManager, Context context) {
        // The storage directory and the file name are joined with no separator inserted.
        super(context, FileUtils.getStorageDir(context) + "growing.db", null, 3);
        owner = databaseManager;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DatabaseManager.CREATE_TABLE_SQL);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {
        // A downgrade starts above version 3, so it never matches the version 2 branch and always
        // takes the drop-and-recreate path.
        onUpgrade(sqLiteDatabase, oldV, newV);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {
        if (oldV == 2) {
            sqLiteDatabase.execSQL(DatabaseManager.UPGRADE_V2_FIRST_SQL);
            sqLiteDatabase.execSQL(DatabaseManager.UPGRADE_V2_SECOND_SQL);
            return;
        }

        // any other version: drop and recreate
        sqLiteDatabase.execSQL(DatabaseManager.DROP_TABLE_SQL);
        onCreate(sqLiteDatabase);
    }
}

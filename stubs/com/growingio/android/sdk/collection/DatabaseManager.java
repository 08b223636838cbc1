// Stand-in for the GrowingIO event store (not served): the table statements the fragment's DatabaseHelper runs.
package com.growingio.android.sdk.collection;

import android.content.Context;

class DatabaseManager {
    static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "_type TEXT NOT NULL DEFAULT 'non_instant', _data TEXT NOT NULL, _created INTEGER NOT NULL)";
    static final String UPGRADE_V2_FIRST_SQL = "ALTER TABLE events ADD COLUMN _type TEXT NOT NULL DEFAULT 'non_instant'";
    static final String UPGRADE_V2_SECOND_SQL = "CREATE INDEX IF NOT EXISTS events_type ON events (_type)";
    static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS events";
    final DatabaseHelper dbHelper;

    DatabaseManager(Context context) {
        dbHelper = new DatabaseHelper(this, context);
    }
}

/*
 * Runnable that closes the owner's database; any exception raised while opening or closing it is
 * printed and swallowed.
 */
package com.growingio.android.sdk.collection;

class DbCloseTask implements Runnable {

    final DatabaseManager owner;

    DbCloseTask(DatabaseManager databaseManager) {
        owner = databaseManager;
    }

    @Override
    public void run() {
        try {
            // getReadableDatabase opens the database first if it is not already open.
            owner.dbHelper.getReadableDatabase().close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}

package com.talvetro.ad.video.housead.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Access to one database; every operation runs on its one operation thread, in call order. */
public interface DatabaseHandler {
    SQLiteDatabase getDatabase();

    void execSQL(String sql, Object[] bindArgs);

    /** Runs at once on the operation thread and returns a cursor holding all rows. */
    Cursor query(String sql, String[] selectionArgs);

    void update(String table, ContentValues values, String whereClause, String[] whereArgs);

    void insert(String table, ContentValues values);

    /** Returns once the row is written. */
    void insertAndWait(String table, ContentValues values);

    void delete(String table, String whereClause, String[] whereArgs);

    void close();
}

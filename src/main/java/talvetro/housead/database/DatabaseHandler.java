/*
 * Database access contract: raw SQL execution and queries, inserts, updates and deletes by table,
 * an insertAndWait variant, access to the underlying SQLiteDatabase, and close.
 */
package talvetro.housead.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作入口（AdInfoDB.databaseHandler）
 */
public interface DatabaseHandler {
    SQLiteDatabase getDatabase();

    void execSQL(String sql, Object[] args);

    Cursor query(String sql, String[] args);

    void insert(String table, ContentValues values);

    void insertAndWait(String table, ContentValues values);

    void update(String table, ContentValues values, String where, String[] args);

    void delete(String table, String where, String[] args);

    void close();
}

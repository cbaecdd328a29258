/*
 * Implements DatabaseHandler over a DatabaseHelper by running each operation directly on the
 * caller's thread. Every method except insertAndWait and activeSelf is synchronized on this
 * object, and those two only call synchronized methods, so operations through one instance never
 * overlap. getDatabase is called for every operation, so after close the helper reopens the
 * database on the next call.
 */
package talvetro.housead.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 一个数据库路径对应一个实例；所有操作在调用线程上依次执行（同一把锁），
 * 因此 insert 与 insertAndWait 一样，返回时记录已写入。
 */
public class DatabaseOperationThread implements DatabaseHandler {

    private final DatabaseHelper mHelper;

    public DatabaseOperationThread(DatabaseHelper helper) {
        mHelper = helper;
    }

    /** 打开数据库 */
    public void activeSelf() {
        getDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        return mHelper.getDatabase();
    }

    @Override
    public synchronized void execSQL(String sql, Object[] args) {
        // Null args are routed to the execSQL overload that takes no bind arguments.
        if (args == null) {
            getDatabase().execSQL(sql);
        } else {
            getDatabase().execSQL(sql, args);
        }
    }

    @Override
    public synchronized Cursor query(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    @Override
    public synchronized void insert(String table, ContentValues values) {
        getDatabase().insert(table, null, values);
    }

    @Override
    public void insertAndWait(String table, ContentValues values) {
        insert(table, values);
    }

    @Override
    public synchronized void update(String table, ContentValues values, String where, String[] args) {
        getDatabase().update(table, values, where, args);
    }

    @Override
    public synchronized void delete(String table, String where, String[] args) {
        getDatabase().delete(table, where, args);
    }

    @Override
    public synchronized void close() {
        getDatabase().close();
    }
}

/*
 * Gives one database a single HandlerThread. Writes are posted and return at once, while queries
 * and insertAndWait block until their result is ready. Every operation shares one message queue,
 * so they run in call order and a query sees earlier writes. activeSelf must run before any
 * operation.
 */
package com.talvetro.ad.video.housead.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The one thread that runs a database's operations: writes are queued, queries wait for their result. */
public class DatabaseOperationThread extends HandlerThread implements DatabaseHandler {
    private final DatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;
    private Handler mHandler;

    public DatabaseOperationThread(DatabaseHelper helper) {
        super("HouseAdVideo_Database");
        mHelper = helper;
    }

    public void activeSelf() {
        start();
        // getLooper waits for the thread to start. Until this line runs mHandler is null, so no
        // operation can be posted.
        mHandler = new Handler(getLooper());
    }

    private <T> T await(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        // On the operation thread the task runs inline. Posting it and then waiting would block
        // that thread on itself forever.
        if (Looper.myLooper() == getLooper()) {
            future.run();
        } else {
            mHandler.post(future);
        }
        try {
            return future.get();
        } catch (Exception e) {
            // The task's own exception, unwrapped from the future, is rethrown to the caller as a
            // RuntimeException.
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private void post(final Runnable task) {
        // Fire-and-forget: exceptions are printed and swallowed, so a failed write neither kills
        // the thread nor reaches the caller.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return await(new Callable<SQLiteDatabase>() {
            @Override
            public SQLiteDatabase call() {
                // The database opens on first use, always on this thread.
                if (mDatabase == null) {
                    mDatabase = mHelper.open();
                }
                return mDatabase;
            }
        });
    }

    @Override
    public void execSQL(final String sql, final Object[] bindArgs) {
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on the operation thread, so getDatabase runs inline. A null bindArgs is
                // replaced by an empty array because SQLiteDatabase.execSQL rejects null bind
                // arguments.
                getDatabase().execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
            }
        });
    }

    @Override
    public Cursor query(final String sql, final String[] selectionArgs) {
        return await(new Callable<Cursor>() {
            @Override
            public Cursor call() {
                // copied out, so the caller's thread never touches the database
                Cursor c = getDatabase().rawQuery(sql, selectionArgs);
                try {
                    MatrixCursor copy = new MatrixCursor(c.getColumnNames());
                    while (c.moveToNext()) {
                        Object[] row = new Object[c.getColumnCount()];
                        for (int i = 0; i < row.length; i++) {
                            // INTEGER values are kept as Long, and every other type is read as a
                            // string. REAL values come back as text, and NULL as null.
                            row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
                        }
                        copy.addRow(row);
                    }
                    return copy;
                } finally {
                    // The database cursor is closed even if copying fails.
                    c.close();
                }
            }
        });
    }

    @Override
    public void update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        post(new Runnable() {
            @Override
            public void run() {
                getDatabase().update(table, values, whereClause, whereArgs);
            }
        });
    }

    @Override
    public void insert(final String table, final ContentValues values) {
        post(new Runnable() {
            @Override
            public void run() {
                getDatabase().insert(table, null, values);
            }
        });
    }

    @Override
    public void insertAndWait(final String table, final ContentValues values) {
        await(new Callable<Long>() {
            @Override
            public Long call() {
                // The row id is discarded; the call only waits for the insert to finish.
                return getDatabase().insert(table, null, values);
            }
        });
    }

    @Override
    public void delete(final String table, final String whereClause, final String[] whereArgs) {
        post(new Runnable() {
            @Override
            public void run() {
                getDatabase().delete(table, whereClause, whereArgs);
            }
        });
    }

    @Override
    public void close() {
        // Queued after all pending work. quitSafely lets queued messages, including this close,
        // run before the looper stops. Operations posted after that are not run.
        post(new Runnable() {
            @Override
            public void run() {
                if (mDatabase != null) {
                    mDatabase.close();
                    mDatabase = null;
                }
            }
        });
        quitSafely();
    }
}

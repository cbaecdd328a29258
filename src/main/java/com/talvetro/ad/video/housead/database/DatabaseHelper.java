/*
 * Opens a SQLite file at a full path and creates its parent directories first. It runs onCreate or
 * onUpgrade by comparing the stored version with the wanted one. Subclasses supply the schema
 * steps, and DatabaseOperationThread calls open lazily on its own thread.
 */
package com.talvetro.ad.video.housead.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** Opens (or creates) a database file at a full path and brings it to its version. */
public abstract class DatabaseHelper {
    private final String mPath;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mVersion;

    public DatabaseHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
        mPath = path;
        mFactory = factory;
        mVersion = version;
    }

    SQLiteDatabase open() {
        File parent = new File(mPath).getParentFile();
        if (parent != null) {
            // Creating the parent directories lets openOrCreateDatabase succeed on a fresh path.
            parent.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
        int version = db.getVersion();
        if (version != mVersion) {
            // A stored version of 0 means the file is new.
            if (version == 0) {
                onCreate(db);
            } else {
                // Any other mismatch, including a stored version above mVersion, goes to
                // onUpgrade.
                onUpgrade(db, version, mVersion);
            }
            // Set only after the callback returns. If the callback throws, the version is
            // unchanged and the next open runs it again.
            db.setVersion(mVersion);
        }
        return db;
    }

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

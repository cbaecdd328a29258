/*
 * Opens or creates an SQLite database at an absolute file path and keeps its schema version in
 * step with the version given at construction. The database opens on the first getDatabase call
 * and reopens if it has been closed. On opening, a stored version of 0 means a new file and calls
 * onCreate, while any other mismatch, lower or higher, calls onUpgrade. The new version is written
 * only after the callback returns, so a callback that throws leaves the old version for the next
 * open to retry.
 */
package talvetro.housead.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 按绝对路径打开数据库（不需要 Context），自行比较版本：新库调用 onCreate，版本不同调用 onUpgrade。
 */
public abstract class DatabaseHelper {

    private final String mPath;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mVersion;
    private SQLiteDatabase mDatabase;

    public DatabaseHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
        mPath = path;
        mFactory = factory;
        mVersion = version;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
            int oldVersion = mDatabase.getVersion();
            if (oldVersion != mVersion) {
                if (oldVersion == 0) {
                    onCreate(mDatabase);
                } else {
                    onUpgrade(mDatabase, oldVersion, mVersion);
                }
                mDatabase.setVersion(mVersion);
            }
        }
        return mDatabase;
    }

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

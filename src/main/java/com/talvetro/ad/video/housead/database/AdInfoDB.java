/*
 * Stores house-ad data in SQLite: block config per appkey, ad config rows, video lifecycle
 * timestamps, an APK download log and shortcut records. Constructing an AdInfoDB with a database
 * name gets one DatabaseOperationThread per name from a static cache. It publishes that thread as
 * the static databaseHandler and creates the tables if block_config_table is absent. Every static
 * helper then sends its SQL through that shared handler, mapping rows to and from Item,
 * ShortcutRecord and the bean classes with ContentValues and Cursor. Until an instance has been
 * constructed, the handler is null and the helpers return null or false, or do nothing.
 */
package com.talvetro.ad.video.housead.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.video.housead.HouseAdVideoConfig;
import com.talvetro.ad.video.housead.apk.download.DownloadTaskListener;
import com.talvetro.ad.video.housead.apk.download.DownloadUtils;
import com.talvetro.ad.video.housead.bean.AdConfig;
import com.talvetro.ad.video.housead.bean.BlockConfig;
import com.talvetro.ad.video.housead.bean.LifeCycleBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances matter only for setup and the DatabaseHelper hooks; after construction, all reads and
 * writes go through the static methods and the shared databaseHandler.
 */
public class AdInfoDB extends DatabaseHelper{

    /**
     * One row of the download table; readItemFromCursor fills every field by column name, taking
     * targetSize from _size and status from _status.
     */
    public static class Item {
        public String productId;
        public String jumpUrl;
        public String packagePath;
        public String productName;
        public String packageName;
        /**
         * Comes from _size, whose column default is -1; the insert in updateDownloadLog does not
         * set it, so a freshly logged row reads back as -1.
         */
        public long targetSize;
        /**
         * Compared with DownloadTaskListener status constants; a row inserted by updateDownloadLog
         * starts at STATUS_DEFAULT.
         */
        public int status;
        /**
         * A string because the column is VARCHAR; the insert stores System.currentTimeMillis(), so
         * it holds a millisecond count as decimal text.
         */
        public String timeStamp;

        public String adId;
        public String originalityId;
        public String adUnitId;
        public String iconUrl;
        public String downloadType;
        public String requestId;

        /**
         * Parameter order puts packageName before productName, unlike the field order;
         * readItemFromCursor passes its values in this order, so any change must be made in both
         * places.
         */
        public Item(String productId, String jumpUrl, String packagePath, String packageName, String productName,
                    long targetSize, int status, String timeStamp, String adId,String originalityId,
                    String adUnitId, String iconUrl, String downloadType, String requestId) {
            this.productId = productId;
            this.jumpUrl = jumpUrl;
            this.packagePath = packagePath;
            this.packageName = packageName;
            this.productName = productName;
            this.targetSize = targetSize;
            this.status = status;
            this.timeStamp = timeStamp;

            this.adId = adId;
            this.originalityId = originalityId;
            this.adUnitId = adUnitId;
            this.iconUrl = iconUrl;
            this.downloadType = downloadType;
            this.requestId = requestId;
        }

        @Override
        public String toString() {
            return "Item{" +
                "jumpUrl='" + jumpUrl + '\'' +
                ", packagePath='" + packagePath + '\'' +
                ", productId='" + productId + '\'' +
                ", targetSize=" + targetSize +
                ", status=" + status +
                ", productName='" + productName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", timeStamp='" + timeStamp + '\'' +

                ", adId='" + adId + '\'' +
                ", originalityId='" + originalityId + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", downloadType='" + downloadType + '\'' +
                ", requestId='" + requestId + '\'' +
                '}';
        }
    }

    /**
     * Mirrors a shortcut_table row except the autoincrement _id, which is neither written nor read
     * back, so records can only be told apart by their fields, and deletion matches on name.
     */
    public static class ShortcutRecord {
        public int type;
        public String name;
        public String url;
        public String pkg;
        public String icon;
        public String extras;
    }

    private final static String TAG = "HouseAd_AdInfoDB";
    
    /**
     * Static and reassigned by every constructor, so the handler of the most recently constructed
     * instance serves all static helpers; it is null until the first construction, which is why
     * each helper checks it first.
     */
    public static DatabaseHandler databaseHandler;

    /**
     * Key into sThread; the same string is passed to DatabaseHelper as the database name.
     */
    private String dbFullPath;

    /**
     * One DatabaseOperationThread per database name for the whole process, shared by every
     * instance opened with that name, so constructing AdInfoDB again reuses the existing thread
     * instead of starting another.
     */
    private static ConcurrentHashMap<String, DatabaseOperationThread> sThread = new ConcurrentHashMap<String, DatabaseOperationThread>();

    public AdInfoDB(String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(name, cursorFactory, version);
        // Must be assigned before getHandler, which looks up sThread by this key;
        // ConcurrentHashMap rejects a null key with NullPointerException.
        dbFullPath = name;
        databaseHandler = getHandler();
        databaseHandler.getDatabase();
        // Runs last because it needs databaseHandler set, and runs on every construction, so a
        // database file that exists without the tables still gets them.
        checkTable();
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        // All statements share one try, so if one throws, the tables after it are skipped here;
        // checkTable can still create them later as long as block_config_table is missing.
        try {
            Log.d(TAG, "onCreate");
            // This ad_config_table has fewer columns than the version checkTable creates; which
            // layout a database ends up with depends on which of the two paths created it.
            db.execSQL("CREATE TABLE ad_config_table (productId VARCHAR NOT NULL, requestId VARCHAR NOT NULL, adUnitId VARCHAR, adId VARCHAR, originalityId VARCHAR, targetUrl VARCHAR, adType VARCHAR, jumpType VARCHAR, "
                 + "imgUrl VARCHAR, closeButtonDelayShow VARCHAR, closeButtonDelayShowTimes VARCHAR)");
            Log.d(TAG, "onCreate1");
            db.execSQL("CREATE TABLE block_config_table (appkey VARCHAR NOT NULL, configList VARCHAR)");
            Log.d(TAG, "onCreate2");
            db.execSQL("CREATE TABLE life_cycle_table (videoName VARCHAR NOT NULL, timeStamp VARCHAR)");
            Log.d(TAG, "onCreate3");

            // apk download table
            db.execSQL("CREATE TABLE IF NOT EXISTS download(productId VARCHAR NOT NULL, jumpUrl VARCHAR, packagePath VARCHAR, " +
                "packageName VARCHAR, productName VARCHAR, _size INTEGER DEFAULT -1, _status INTEGER DEFAULT 1, timeStamp VARCHAR, " +
                "adId VARCHAR, originalityId VARCHAR, adUnitId VARCHAR, iconUrl VARCHAR, downloadType VARCHAR, requestId VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS shortcut_table(" +
                    "_id INTEGER PRIMARY KEY autoincrement, " +
                    "type INTEGER DEFAULT 0, " +
                    "name TEXT," +
                    "url TEXT," +
                    "pkg TEXT," +
                    "icon TEXT," +
                    "extras TEXT" +
                    ")" );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, upward or downward, drops all five tables with their rows; nothing
        // is carried over to the new schema.
        if (oldVersion != newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS block_config_table");
                db.execSQL("DROP TABLE IF EXISTS ad_config_table");
                db.execSQL("DROP TABLE IF EXISTS life_cycle_table");
                db.execSQL("DROP TABLE IF EXISTS download");
                db.execSQL("DROP TABLE IF EXISTS shortcut_table");
                // Set inside the try, so a throwing DROP skips it; onCreate below sits outside the
                // try and still runs in that case.
                db.setVersion(newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If a DROP failed and its table survived, the matching plain CREATE TABLE in onCreate
            // throws, and its single try then skips every table after that one.
            onCreate(db);
        }
    }

    private void checkTable() {
        // Uses block_config_table alone as the marker: if it exists, nothing is created, even when
        // another table is absent. Each CREATE has its own try, so a table that already exists
        // makes only its own statement fail; a database holding just ad_config_table, for example,
        // still gets the other four.
        if (databaseHandler != null) {
            boolean blockTableExist = tableExist("block_config_table");
            if (!blockTableExist) {
                try {
                    // Adds adName, iconUrl, videoUrl, htmlUrl and the four button columns to the
                    // layout onCreate uses; these are the column names queryAdConfigConfig reads.
                    databaseHandler.execSQL("CREATE TABLE ad_config_table (productId VARCHAR NOT NULL, requestId VARCHAR NOT NULL, adUnitId VARCHAR, adId VARCHAR, adName VARCHAR," +
                         "originalityId VARCHAR, targetUrl VARCHAR, adType VARCHAR, jumpType VARCHAR, imgUrl VARCHAR, iconUrl VARCHAR,videoUrl VARCHAR, htmlUrl VARCHAR, " +
                         "muteButton VARCHAR, closeButton VARCHAR, downloadButton VARCHAR,progressButton VARCHAR,closeButtonDelayShow VARCHAR, closeButtonDelayShowTimes VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    databaseHandler.execSQL("CREATE TABLE block_config_table (appkey VARCHAR NOT NULL, configList VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    databaseHandler.execSQL("CREATE TABLE life_cycle_table (videoName VARCHAR NOT NULL, timeStamp VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    databaseHandler.execSQL("CREATE TABLE IF NOT EXISTS download(productId VARCHAR NOT NULL, jumpUrl VARCHAR, packagePath VARCHAR, " +
                        "packageName VARCHAR, productName VARCHAR, _size INTEGER DEFAULT -1, _status INTEGER DEFAULT 1, timeStamp VARCHAR, " +
                        "adId VARCHAR, originalityId VARCHAR, adUnitId VARCHAR, iconUrl VARCHAR, downloadType VARCHAR, requestId VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    databaseHandler.execSQL("CREATE TABLE IF NOT EXISTS shortcut_table(" +
                            "_id INTEGER PRIMARY KEY autoincrement, " +
                            "type INTEGER DEFAULT 0, " +
                            "name TEXT," +
                            "url TEXT," +
                            "pkg TEXT," +
                            "icon TEXT," +
                            "extras TEXT" +
                            ")" , null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean tableExist(String tableName) {
        // Returns true only when sqlite_master lists a table with the trimmed name; a null handler
        // or name, a failed query or a zero count all give false.
        boolean result = false;
        if (databaseHandler == null || tableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // count(*) yields exactly one row, so the result depends only on whether that count is
            // above zero.
            String sql = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = '" + tableName.trim() + "'";
            cursor = databaseHandler.query(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public DatabaseHandler getHandler() {
        // Locking on the class makes lookup and creation a single step, so two instances built at
        // the same moment for one name share a single thread rather than each creating one.
        synchronized (AdInfoDB.class) {
            DatabaseOperationThread thread = sThread.get(dbFullPath);
            if (thread == null) {
                thread = new DatabaseOperationThread(this);
                // activeSelf is called before the thread is put into the map, so any later lookup
                // by name finds a thread that has already been through it.
                thread.activeSelf();
                sThread.put(dbFullPath, thread);
            }
            return thread;
        }
    }

    public static void insertOrUpdateBlockConfig(BlockConfig blockConfigBean) {
        if (databaseHandler == null) {
            return;
        }
        // blockConfigBean must not be null: the ContentValues builder tolerates null, but the
        // appkey read on the next line does not. An existing row for the appkey is updated in
        // place and otherwise a new one is inserted, so each appkey keeps at most one row while
        // writes go through here.
        ContentValues contentValues = generateBlockConfigContentValues(blockConfigBean);
        if (queryBlockConfigIsExist(blockConfigBean.appkey)) {
            databaseHandler.update("block_config_table", contentValues, "appkey = ?", new String[] { blockConfigBean.appkey });
        } else {
            databaseHandler.insert("block_config_table", contentValues);
        }
    }

    public static BlockConfig queryBlockConfigBean(String appkey) {
        if (databaseHandler == null) {
            return null;
        }
        Cursor cursor = null;
        BlockConfig blockConfigBean = null;

        try {
            // Only the first matching row is mapped; no match, a missing handler or a query error
            // all return null.
            cursor = databaseHandler.query("SELECT * FROM " + "block_config_table" + " WHERE " + "appkey" + " = ?", new String[] { appkey });
            if (cursor != null && cursor.moveToFirst()) {
                blockConfigBean = new BlockConfig();
                blockConfigBean.appkey = cursor.getString(cursor.getColumnIndex("appkey"));
                blockConfigBean.configList = cursor.getString(cursor.getColumnIndex("configList"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return blockConfigBean;
    }

    public static boolean queryBlockConfigIsExist(String appkey) {
        boolean result = false;
        if (databaseHandler == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Only tests whether a row exists; a query error counts as absent, which makes
            // insertOrUpdateBlockConfig choose insert.
            cursor = databaseHandler.query("SELECT * FROM " + "block_config_table" + " WHERE " + "appkey" + " = ?", new String[] { appkey });
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static List<AdConfig> queryAdConfigConfig(String appkey) {
        // Returns null only when there is no handler; otherwise a list, empty when nothing
        // matches, holding whatever rows were mapped before any exception stopped the loop.
        if (databaseHandler == null) {
            return null;
        }
        Cursor cursor = null;
        List<AdConfig> list = new ArrayList<AdConfig>();


        try {
            cursor = databaseHandler.query("SELECT * FROM " + "block_config_table" + " WHERE " + "appkey" + " = ?", new String[] { appkey });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AdConfig adConfigBean = new AdConfig();

                    adConfigBean.requestId = cursor.getString(cursor.getColumnIndex("requestId"));
                    adConfigBean.adUnitId = cursor.getString(cursor.getColumnIndex("adUnitId"));
                    adConfigBean.adId = cursor.getString(cursor.getColumnIndex("adId"));
                    adConfigBean.adName = cursor.getString(cursor.getColumnIndex("adName"));
                    adConfigBean.originalityId = cursor.getString(cursor.getColumnIndex("originalityId"));
                    adConfigBean.targetUrl = cursor.getString(cursor.getColumnIndex("targetUrl"));
                    adConfigBean.adType = cursor.getString(cursor.getColumnIndex("adType"));
                    // Read as an int although the column is declared VARCHAR; SQLite converts
                    // numeric text such as "2" to 2 for getInt.
                    adConfigBean.jumpType = cursor.getInt(cursor.getColumnIndex("jumpType"));

                    adConfigBean.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                    adConfigBean.videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                    adConfigBean.htmlUrl = cursor.getString(cursor.getColumnIndex("htmlUrl"));

                    adConfigBean.muteButton = cursor.getString(cursor.getColumnIndex("muteButton"));
                    adConfigBean.closeButton = cursor.getString(cursor.getColumnIndex("closeButton"));
                    adConfigBean.downloadButton = cursor.getString(cursor.getColumnIndex("downloadButton"));
                    adConfigBean.progressButton = cursor.getString(cursor.getColumnIndex("progressButton"));

                    adConfigBean.closeButtonDelayShow = cursor.getString(cursor.getColumnIndex("closeButtonDelayShow"));
                    adConfigBean.closeButtonDelayShowTimes = cursor.getString(cursor.getColumnIndex("closeButtonDelayShowTimes"));
                    list.add(adConfigBean);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    private static ContentValues generateBlockConfigContentValues(BlockConfig blockConfigBean) {
        // Always returns a ContentValues, empty for a null bean; its two keys match the
        // block_config_table columns one to one.
        ContentValues contentValues = new ContentValues();
        if (blockConfigBean != null) {
            try {
                contentValues.put("appkey", blockConfigBean.appkey);
                contentValues.put("configList", blockConfigBean.configList);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return contentValues;
    }

    private static ContentValues generateAdConfigContentValues(AdConfig adConfigBean) {
        // Empty for a null bean; jumpType is put as a number because AdConfig holds it as one, and
        // every other field is put as read from the bean.
        ContentValues contentValues = new ContentValues();
        if (adConfigBean != null) {
            try {
                contentValues.put("requestId", adConfigBean.requestId);
                contentValues.put("adUnitId", adConfigBean.adUnitId);
                contentValues.put("adName", adConfigBean.adName);
                contentValues.put("adId", adConfigBean.adId);
                contentValues.put("originalityId", adConfigBean.originalityId);
                contentValues.put("targetUrl", adConfigBean.targetUrl);

                contentValues.put("adType", adConfigBean.adType);
                contentValues.put("jumpType", adConfigBean.jumpType);

                contentValues.put("packageName", adConfigBean.packageName);

                contentValues.put("imgUrl", adConfigBean.imgUrl);
                contentValues.put("iconUrl", adConfigBean.iconUrl);
                contentValues.put("videoUrl", adConfigBean.videoUrl);
                contentValues.put("htmlUrl", adConfigBean.htmlUrl);

                contentValues.put("muteButton", adConfigBean.muteButton);

                contentValues.put("closeButton", adConfigBean.closeButton);
                contentValues.put("downloadButton", adConfigBean.downloadButton);
                contentValues.put("progressButton", adConfigBean.progressButton);

                contentValues.put("closeButtonDelayShow", adConfigBean.closeButtonDelayShow);
                contentValues.put("closeButtonDelayShowTimes", adConfigBean.closeButtonDelayShowTimes);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return contentValues;
    }

    public static List<LifeCycleBean> queryAllLifeCycle() {
        if (databaseHandler == null) {
            return null;
        }
        Cursor cursor = null;
        List<LifeCycleBean> list = new ArrayList<LifeCycleBean>();

        try {
            // Reads the whole table with no filter or order; the result is null only without a
            // handler, otherwise every row mapped before any failure.
            cursor = databaseHandler.query("SELECT * FROM " + "life_cycle_table", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LifeCycleBean lifeCycleBean = new LifeCycleBean();
                    lifeCycleBean.videoName = cursor.getString(cursor.getColumnIndex("videoName"));
                    lifeCycleBean.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                    list.add(lifeCycleBean);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }


    public static void insertOrUpdateLifeCycle(LifeCycleBean lifeCycleBean) {
        if (databaseHandler == null) {
            return;
        }
        // Same upsert pattern as block config, keyed on videoName; lifeCycleBean must be non-null
        // because videoName is read directly. Saving ("intro", "100") and then ("intro", "200")
        // leaves one row with timeStamp "200".
        ContentValues contentValues = generateLifeCycleContentValues(lifeCycleBean);

        if (queryLifeCycleIsExist(lifeCycleBean.videoName)) {
            databaseHandler.update("life_cycle_table", contentValues, "videoName = ?", new String[] { lifeCycleBean.videoName });
        } else {
            databaseHandler.insert("life_cycle_table", contentValues);
        }
    }

    public static boolean queryLifeCycleIsExist(String videoName) {
        boolean result = false;
        if (databaseHandler == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // videoName is passed as a bound argument, so it is matched literally; a query error
            // returns false, which sends insertOrUpdateLifeCycle down the insert path.
            cursor = databaseHandler.query("SELECT * FROM " + "life_cycle_table" + " WHERE " + "videoName" + " = ?", new String[] { videoName });
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static void deleteLifeCycle(String videoName) {
        if (databaseHandler == null) {
            return;
        }
        // The existence query runs first, so a missing name leads to no delete call; when present,
        // every row with that name is removed.
        if (queryLifeCycleIsExist(videoName)) {
            databaseHandler.delete("life_cycle_table", "videoName = ?", new String[] { videoName });
        }
    }

    private static ContentValues generateLifeCycleContentValues(LifeCycleBean lifeCycleBean) {
        ContentValues contentValues = new ContentValues();
        if (lifeCycleBean != null) {
            try {
                contentValues.put("videoName", lifeCycleBean.videoName);
                contentValues.put("timeStamp", lifeCycleBean.timeStamp);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return contentValues;
    }

    public static void updateDownloadLog(Context context, String productId, String jumpUrl, String packagePath,
                                         String packageName, String productName, String adId, String originalityId,
                                         String adUnitId, String iconUrl, String downloadType, String requestId) {
        // Checked before the handler because the URL is needed for the trim and for both
        // DownloadUtils calls below.
        if (jumpUrl == null) {
            return;
        }
        // TextUtils.isEmpty covers both null and "", so either is replaced; a non-empty
        // productName is stored as given.
        if (TextUtils.isEmpty(productName)) {
            // get app name from url
            productName = DownloadUtils.getAPkName(jumpUrl);
        }

        // if exists return
        if (databaseHandler == null)
            return;
        // The productId lookup means the first call for a product wins: later calls with another
        // URL or other ad ids leave the stored row unchanged. A query error reads as absent, so
        // the insert still goes ahead.
        if (queryDownloadItem(productId) != null) {
            return;
        }

        // or insert a download log item
        try {
            ContentValues cv = new ContentValues();
            cv.put("productId", productId);
            // Only the stored copy is trimmed; getAPkName above and getApkPath below receive
            // jumpUrl as passed in.
            cv.put("jumpUrl", jumpUrl.trim());
            cv.put("packagePath", packagePath);
            cv.put("productName", productName);
            String savePath = DownloadUtils.getApkPath(jumpUrl);
            // ContentValues keeps one value per key, so this replaces the packagePath put above;
            // the stored path is the one DownloadUtils derives from jumpUrl.
            cv.put("packagePath", savePath);
            cv.put("packageName", packageName);
            // Written explicitly, so new rows start at STATUS_DEFAULT rather than the column
            // default of 1; _size is not put and takes its default of -1.
            cv.put("_status", DownloadTaskListener.STATUS_DEFAULT);
            // A long put into a VARCHAR column is stored as its decimal text, so ORDER BY
            // timeStamp elsewhere compares strings, which sort like numbers only while the digit
            // counts are equal.
            cv.put("timeStamp", System.currentTimeMillis());

            cv.put("adId", adId);
            cv.put("originalityId", originalityId);
            cv.put("adUnitId", adUnitId);
            cv.put("iconUrl", iconUrl);
            cv.put("downloadType", downloadType);
            cv.put("requestId", requestId);

            databaseHandler.insertAndWait("download", cv);
        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                Log.e(TAG, "inserDownloadLog fail", e);
        }

    }

    public static void updateDownloadLog(String productId, ContentValues values) {
        if (databaseHandler == null)
            return;
        try {
            // Applies the caller's columns to every row with this productId; the keys must be
            // download column names. Failures are swallowed and printed only when DEBUG_LOG is on.
            databaseHandler.update("download", values, "productId=?", new String[] { productId });
        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        }
    }

    public static ArrayList<Item> queryUnExpectedItems() {
        if (databaseHandler == null)
            return null;
        ArrayList<Item> items = new ArrayList<Item>();
        Cursor cursor = null;
        try {
            // Returns at most the two most recent rows still at STATUS_DOWNLOADING; older ones are
            // left out. The result is null without a handler, otherwise a list of zero to two
            // items.
            cursor = databaseHandler.query("SELECT * FROM download WHERE _status=? order by timeStamp desc limit 2",
                new String[] { String.valueOf(DownloadTaskListener.STATUS_DOWNLOADING) });

            while (cursor != null && cursor.moveToNext()) {
                Item item = readItemFromCursor(cursor);
                items.add(item);
            }

        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return items;
    }

    public static Item queryDownloadItem(String productId) {

        if (databaseHandler == null)
            return null;
        Item item = null;

        Cursor cursor = null;
        try {
            // Only the first matching row is mapped, and null comes back when there is none;
            // updateDownloadLog uses this as its existence check.
            cursor = databaseHandler.query("SELECT * FROM download WHERE productId=?", new String[] { productId });

            if (cursor.moveToNext()) {
                item = readItemFromCursor(cursor);
            }

        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return item;
    }

    public static ArrayList<Item> queryExceptionDownload(int count) {
        if (databaseHandler == null)
            return null;
        Cursor cursor = null;
        ArrayList<Item> items = new ArrayList<Item>();
        try {
            // count is bound as text and used as the LIMIT; for example, count 3 returns the three
            // newest STATUS_EXCEPTION rows, or fewer if fewer exist.
            cursor = databaseHandler.query("SELECT * FROM download WHERE _status = ? ORDER BY timeStamp desc limit ?",
                new String[] { Integer.toString(DownloadTaskListener.STATUS_EXCEPTION), Integer.toString(count) });
            while (cursor != null && cursor.moveToNext()) {
                Item item = readItemFromCursor(cursor);
                if (item != null) {
                    items.add(item);
                }
            }

        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }

        return items;
    }

    // get complete download items newer than the timeStamp
    public static ArrayList<Item> queryCompDownloadItems(long timeStamp) {
        if (databaseHandler == null)
            return null;
        Cursor cursor = null;
        ArrayList<Item> items = new ArrayList<Item>();

        // With limit 1, the list holds at most one item: the newest STATUS_DONE row whose
        // timeStamp is greater than the argument. The argument is bound as text, like the stored
        // timeStamp, so the comparison is between strings, which matches numeric order for values
        // with the same number of digits.
        String sql = "SELECT * FROM download WHERE _status = ? and timeStamp > ? ORDER BY timeStamp desc limit 1";

        try {
            cursor = databaseHandler.query(sql,
                new String[] { Integer.toString(DownloadTaskListener.STATUS_DONE), Long.toString(timeStamp) });
            while (cursor != null && cursor.moveToNext()) {
                Item item = readItemFromCursor(cursor);
                if (item != null) {
                    items.add(item);
                }
            }

        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }

        return items;
    }

    public static Item queryDownloadedItemByPackageName(String packageName) {
        if (databaseHandler == null)
            return null;
        Cursor cursor = null;

        Item item = null;
        try {
            Log.d(TAG, "---");
            // There is no ORDER BY, so the result is the first row SQLite happens to return for
            // that package name, and no later row is examined.
            cursor = databaseHandler.query("SELECT * FROM download WHERE packageName = ?", new String[] { packageName });
            Log.d(TAG, "aaa");
            while (cursor.moveToNext()) {
                Log.d(TAG, "bbb");
                Item rowItem = readItemFromCursor(cursor);
                if (rowItem != null) {
                    item = rowItem;
                    break;
                }
            }

        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }

        return item;
    }

    static Item readItemFromCursor(Cursor cursor) {
        // Expects the cursor to be on a row of the download table; columns are looked up by name,
        // so their order in the table does not matter. It returns null when no handler is set.
        if (databaseHandler == null) {
            return null;
        }
        String productId = cursor.getString(cursor.getColumnIndex("productId"));
        String jumpUrl = cursor.getString(cursor.getColumnIndex("jumpUrl"));
        String packagePath = cursor.getString(cursor.getColumnIndex("packagePath"));
        String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        String productName = cursor.getString(cursor.getColumnIndex("productName"));
        long targetSize = cursor.getLong(cursor.getColumnIndex("_size"));
        int status = cursor.getInt(cursor.getColumnIndex("_status"));
        String timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));

        String adId = cursor.getString(cursor.getColumnIndex("adId"));
        String originalityId = cursor.getString(cursor.getColumnIndex("originalityId"));
        String adUnitId = cursor.getString(cursor.getColumnIndex("adUnitId"));
        String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
        String downloadType = cursor.getString(cursor.getColumnIndex("downloadType"));
        String requestId = cursor.getString(cursor.getColumnIndex("requestId"));

        return new Item(productId, jumpUrl, packagePath, packageName, productName, targetSize, status, timeStamp,
                adId, originalityId, adUnitId, iconUrl, downloadType, requestId);
    }

    /**
     * get latest item from download log db by package name
     */
    public static Item getLastestItemByPackageName(String packageName) {
        if (databaseHandler == null)
            return null;
        // The query has no ORDER BY, so moveToLast takes the last row in SQLite's return order,
        // not the highest timeStamp; several rows can share a packageName because the insert guard
        // in updateDownloadLog is per productId.
        String sql = "select * from download where packageName = ?";
        Cursor c = null;
        Item item = null;
        try {
            c = databaseHandler.query(sql, new String[] { packageName });
            if (c.moveToLast()) {
                item = readItemFromCursor(c);
            }
        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {}
            }
        }

        return item;
    }

    public static void deleteDownloadByPackage(String packageName) {
        try {
            // Removes every row with this package name, which can span several productIds; errors
            // are swallowed and printed only when DEBUG_LOG is on.
            if(databaseHandler != null)
                databaseHandler.execSQL("delete from download where packageName = ?", new String[] { packageName });
        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        }
    }

    public static void deleteDownload(String productId) {
        try {
            // Removes every row with this productId; errors are swallowed and printed only when
            // DEBUG_LOG is on.
            if(databaseHandler != null)
                databaseHandler.execSQL("delete from download where productId = ?", new String[] { productId });
        } catch (Exception e) {
            if (HouseAdVideoConfig.DEBUG_LOG)
                e.printStackTrace();
        }
    }

    // ------------------- shortcut record ------------------
    public static void insertShortcutRecord(ShortcutRecord sr) {
        // A null record or handler makes this a no-op; each call adds a new row with a fresh _id,
        // even when an identical record already exists.
        if(databaseHandler == null || sr == null)
            return;
        ContentValues values = new ContentValues();
        values.put("type", sr.type);
        values.put("name", sr.name);
        values.put("url", sr.url);
        values.put("pkg", sr.pkg);
        values.put("extras", sr.extras);
        values.put("icon", sr.icon);
        databaseHandler.insert("shortcut_table", values);
    }

    public static ArrayList<ShortcutRecord> queryShortcutRecords() {
        if(databaseHandler == null)
            return null;
        String sql = "SELECT * FROM shortcut_table";
        // The query runs outside the try, and the loop has no catch, so a failure reaches the
        // caller, unlike in the download queries; the finally only closes the cursor.
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
        Cursor cursor = databaseHandler.query(sql, null);
        ArrayList<ShortcutRecord> result = new ArrayList<ShortcutRecord>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                ShortcutRecord sr = new ShortcutRecord();
                sr.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                sr.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                sr.pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                sr.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                sr.extras = cursor.getString(cursor.getColumnIndexOrThrow("extras"));
                sr.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
                result.add(sr);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static void deleteShortcutRecord(String name) {
        if(databaseHandler == null)
            return;
        // Deletes every record with this name, since names are not unique; exceptions from the
        // handler reach the caller.
        databaseHandler.delete("shortcut_table", "name = ?", new String[]{name});
    }

}

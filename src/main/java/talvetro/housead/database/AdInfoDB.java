/*
 * Keeps an SQLite store of ad block configs, image life-cycle entries, app download records and
 * shortcut records, and offers static read and write helpers over it. The constructor gets a
 * DatabaseOperationThread from a path-keyed registry, stores it in the shared static
 * databaseHandler, and then makes sure the tables exist. Every static helper that touches the
 * database goes through that one handler, and returns null or false, or does nothing, while the
 * handler is unset. Writes to the block and life-cycle tables first query for an existing key and
 * then choose update or insert. Download rows become Item objects through readItemFromCursor, and
 * the query methods select them by product id, package name, URL or _status value.
 */
package talvetro.housead.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.apk.download.DownloadUtils;
import talvetro.housead.bean.AdConfigBean;
import talvetro.housead.bean.BlockConfigBean;
import talvetro.housead.bean.LifeCycleBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告数据库操作封装（配置、生命周期、下载、快捷方式）
 */
public class AdInfoDB extends DatabaseHelper
{
	
	private final static String TAG = "InterstitialHouseAd_AdInfoDB";
	/**
	 * 当前数据库对应子线程的 handler，数据库操作通过该 handler
	 */
	public static DatabaseHandler			databaseHandler			= null;
	
	/**存储子线程类实例，每一个数据库对应一个子线程，同时唯一对应一个handler*/
	private static ConcurrentHashMap<String,DatabaseOperationThread> sThread = new ConcurrentHashMap<String, DatabaseOperationThread>();
	
	/**
	 * 数据库路径
	 */
	private String dbFullPath;
	
	
	/**
	 * The order matters: the handler must be stored in the static field and its database opened
	 * before checkTable runs, because tableExist and the CREATE statements go through
	 * databaseHandler. Each new instance overwrites the static handler, so the static helpers act
	 * on the handler of the most recently built instance. Instances with the same path share one
	 * thread through getHandler.
	 */
	public AdInfoDB(String path, SQLiteDatabase.CursorFactory factory, int version) {
        super(path, factory, version);
        this.dbFullPath = path;
        databaseHandler = getHandler();
        databaseHandler.getDatabase();
        this.checkTable();
    }

    /**
     * Builds all five tables on a fresh database. The five CREATE statements share a single try,
     * so if one fails (for example, a table that already exists and whose statement lacks IF NOT
     * EXISTS), every statement after it is skipped and the error is only printed. Only download
     * and shortcut_table use IF NOT EXISTS.
     */
    @Override
    protected void onCreate(SQLiteDatabase db) {
        try{
            String	sqlAdConfig = "CREATE TABLE ad_config_table (productId VARCHAR NOT NULL, requestId VARCHAR, adUnitId VARCHAR, adId VARCHAR, originalityId VARCHAR, targetUrl VARCHAR," +
            		" adType VARCHAR, jumpType VARCHAR, imgUrl VARCHAR, closeButtonDelayShow VARCHAR, closeButtonDelayShowTimes VARCHAR," +
            		" packageName VARCHAR, broder VARCHAR, adName VARCHAR, iconUrl VARCHAR)";
            
            String sqlBlockConfig = "CREATE TABLE block_config_table (appkey VARCHAR NOT NULL, configList VARCHAR)";
            
            String sqlLifeCycle = "CREATE TABLE life_cycle_table (imageName VARCHAR NOT NULL, timeStamp VARCHAR)";
            
            String sqlDownload = "CREATE TABLE IF NOT EXISTS download(productId VARCHAR NOT NULL, jumpUrl VARCHAR, packagePath VARCHAR, " +
            		"packageName VARCHAR, productName VARCHAR, _size INTEGER DEFAULT -1, _status INTEGER DEFAULT 1, " +
            		"timeStamp VARCHAR, adId VARCHAR, originalityId VARCHAR, adUnitId VARCHAR, iconUrl VARCHAR, downloadType VARCHAR, requestId VARCHAR)";
            
            String sqlShortcut = "CREATE TABLE IF NOT EXISTS shortcut_table(_id INTEGER PRIMARY KEY autoincrement, " +
            		"type INTEGER DEFAULT 0, name TEXT,url TEXT,pkg TEXT,icon TEXT,extras TEXT)";
            
            db.execSQL(sqlAdConfig);
            db.execSQL(sqlBlockConfig);
            db.execSQL(sqlLifeCycle);
            db.execSQL(sqlDownload);
            db.execSQL(sqlShortcut);
            
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any version change, up or down, drops all five tables, so every stored config, life-cycle,
     * download and shortcut row is lost before onCreate rebuilds the schema. onCreate runs after
     * the try even if a DROP failed, while setVersion is reached only when all five drops succeed.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion)
        {
            try
            {
                String sqlDropBlockConfig = "DROP TABLE IF EXISTS block_config_table";
                String sqlDropAdConfig = "DROP TABLE IF EXISTS ad_config_table";
                String sqlDropLifeCycle = "DROP TABLE IF EXISTS life_cycle_table";
                String sqlDropDownload = "DROP TABLE IF EXISTS download";
                String sqlDropShortcut = "DROP TABLE IF EXISTS shortcut_table";
                
                db.execSQL(sqlDropBlockConfig);
                db.execSQL(sqlDropAdConfig);
                db.execSQL(sqlDropLifeCycle);
                db.execSQL(sqlDropDownload);
                db.execSQL(sqlDropShortcut);

                db.setVersion(newVersion);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            onCreate(db);
        }
    }


    /**
     * Runs on every construction, once the handler exists. Only a missing block_config_table
     * triggers creation, and then it tries all five tables. Each CREATE has its own try, so a
     * table that already exists makes only its own statement fail and the rest still run. When
     * block_config_table is present, the other four tables are not checked.
     */
    private void checkTable()
    {
        String sqlCreateAdConfig = null;
        String sqlCreateBlockConfig = null;
        String sqlCreateLifeCycle = null;
        String sqlCreateDownload = null;
        String sqlCreateShortcut = null;
        if(databaseHandler != null)
        {
            if(!tableExist("block_config_table"))
            {
                sqlCreateAdConfig = "CREATE TABLE ad_config_table (productId VARCHAR NOT NULL, requestId VARCHAR NOT NULL, adUnitId VARCHAR, adId VARCHAR, originalityId VARCHAR, targetUrl VARCHAR, adType VARCHAR, jumpType VARCHAR, imgUrl VARCHAR, closeButtonDelayShow VARCHAR, closeButtonDelayShowTimes VARCHAR, packageName VARCHAR, broder VARCHAR, adName VARCHAR, iconUrl VARCHAR)";
                sqlCreateBlockConfig = "CREATE TABLE block_config_table (appkey VARCHAR NOT NULL, configList VARCHAR)";
                sqlCreateLifeCycle = "CREATE TABLE life_cycle_table (imageName VARCHAR NOT NULL, timeStamp VARCHAR)";
                sqlCreateDownload = "CREATE TABLE IF NOT EXISTS download(productId VARCHAR NOT NULL, jumpUrl VARCHAR, packagePath VARCHAR, packageName VARCHAR, productName VARCHAR, _size INTEGER DEFAULT -1, _status INTEGER DEFAULT 1, timeStamp VARCHAR, adId VARCHAR, originalityId VARCHAR, adUnitId VARCHAR, iconUrl VARCHAR, downloadType VARCHAR, requestId VARCHAR)";
                sqlCreateShortcut = "CREATE TABLE IF NOT EXISTS shortcut_table(_id INTEGER PRIMARY KEY autoincrement, type INTEGER DEFAULT 0, name TEXT,url TEXT,pkg TEXT,icon TEXT,extras TEXT)";
                
                try
                {
                    databaseHandler.execSQL(sqlCreateAdConfig, null);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    databaseHandler.execSQL(sqlCreateBlockConfig, null);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    databaseHandler.execSQL(sqlCreateLifeCycle, null);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    databaseHandler.execSQL(sqlCreateDownload, null);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                
                try
                {
                    databaseHandler.execSQL(sqlCreateShortcut, null);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }       
    }


    /**
     * 判断该表是否存在
     * @param tabName 表名称
     * @return
     */
    private boolean tableExist(String tabName)
    {
        // Returns false when the handler or the name is missing, or when the query throws, so an
        // error reads as "table absent" and leads checkTable to attempt creation.
        boolean result = false;
        if(databaseHandler == null || tabName == null)
        {
            return result;
        }
        Cursor c = null;
        try
        {
            // count(*) always yields exactly one row, so the loop reads that single value and
            // breaks: a count of 1 gives true and a count of 0 gives false. Surrounding spaces in
            // the name are trimmed first.
            String sql = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = '" + tabName.trim()
                    + "'";            
            c = databaseHandler.query(sql,null);
            while(c.moveToNext())
            {
                int count = c.getInt(0);
                if(count > 0)
                {
                    result = true;
                }
                break;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } 
        finally{
            if(c != null)
                c.close();
        }
        return result;
    }

   
	/**
	 * 获取子线程handler，每个子线程唯一对应一个数据库
	 * @return
	 */
	public DatabaseHandler getHandler() 
	{
		// The whole lookup-and-create runs under the class lock, so two threads opening the same
		// path cannot both start a thread. The registry is keyed by dbFullPath, and entries are
		// only ever added here, giving one thread per path.
		DatabaseOperationThread databaseOpt;
		//同步处理，多线程同时访问时候需要互斥
		synchronized (AdInfoDB.class) {
			databaseOpt = sThread.get(dbFullPath);
			//判断该数据库对应的子线程是否存在
			if(databaseOpt == null)
			{
				// A thread created here stays bound to this AdInfoDB instance. Later instances
				// with the same path get this existing thread back rather than one tied to
				// themselves.
				databaseOpt = new DatabaseOperationThread(this);
				//启动子线程
				databaseOpt.activeSelf();
				//添加到子线程集合
				sThread.put(dbFullPath, databaseOpt);
			}
		}
		return databaseOpt;
	}
	
	
	// **************************************************************************************************
    // ******************************插入查询操作function************************************************
    // **************************************************************************************************

    /**
     * 主操作块 节点配置数据库操作
     * @param blockConfigBean
     */

    public static void insertOrUpdateBlockConfig(BlockConfigBean blockConfigBean)
    {
        // blockConfigBean must not be null. The values builder tolerates null, but the existence
        // check reads blockConfigBean.appkey and would throw.
        if(databaseHandler == null)
        {
            return;
        }
        ContentValues values = generateBlockConfigContentValues(blockConfigBean);
        // The table has no unique constraint on appkey, so appkey stays unique only through this
        // query-then-write: an existing appkey is updated in place and a new one is inserted. The
        // check and the write are separate handler calls, not one transaction.
        if(queryBlockConfigIsExist(blockConfigBean.appkey))
        {
            databaseHandler.update("block_config_table", values, "appkey = ?", new String[]{String.valueOf(blockConfigBean.appkey)});
        } else
        {
            databaseHandler.insert("block_config_table", values);
        }
    }

    /**
     * 根据appkey查询某一特定节点的配置对象
     * @param appkey
     * @return
     */
    public static BlockConfigBean queryBlockConfigBean(String appkey)
    {
        if(databaseHandler == null)
        {
            return null;
        }
        BlockConfigBean blockConfigBean = null;
        Cursor cursor = null;
        try
        {
            // String.valueOf turns a null appkey into the text "null", so a null argument looks
            // for a row whose appkey is literally "null" rather than binding SQL NULL. Only the
            // first matching row is read. The result is null when nothing matches or the query
            // fails.
            cursor = databaseHandler.query("SELECT * FROM block_config_table WHERE appkey = ?", new String[]{String.valueOf(appkey)});
            if(cursor != null && cursor.moveToFirst())
            {
                blockConfigBean = new BlockConfigBean();
                blockConfigBean.appkey = cursor.getString(cursor.getColumnIndex("appkey"));
                blockConfigBean.configList = cursor.getString(cursor.getColumnIndex("configList"));
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(cursor != null)
            {
                try
                {
                    cursor.close();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return blockConfigBean;
    }

    /**查询某一节点是否存在数据库
     * @param appkey
     * @return
     */
    public static boolean queryBlockConfigIsExist(String appkey)
    {
        if(databaseHandler == null)
        {
            return false;
        }
        boolean isExist = false;
        Cursor cursor = null;
        try
        {
            // Existence only needs moveToFirst to succeed, so any number of matching rows gives
            // true. A failed query gives false, which makes insertOrUpdateBlockConfig insert.
            cursor = databaseHandler.query("SELECT * FROM block_config_table WHERE appkey = ?", new String[]{String.valueOf(appkey)});
            if(cursor != null && cursor.moveToFirst())
            {
                isExist = true;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(cursor != null)
            {
                try
                {
                    cursor.close();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return isExist;

    }

    /**
     * Returns null only when no handler is set; otherwise it returns a list, which is empty when
     * nothing matches or the query fails. Each matching row becomes one AdConfigBean, and the
     * column named broder is read into the bean's border field.
     */
    public static List<AdConfigBean> queryAdConfigConfig(String appkey)
    {
        if(databaseHandler == null)
        {
            return null;
        }
        List<AdConfigBean> adConfigList = new ArrayList<AdConfigBean>();
        AdConfigBean adConfigBean = null;
        Cursor cursor = null;
        try
        {
            cursor = databaseHandler.query("SELECT * FROM block_config_table WHERE appkey = ?", new String[]{String.valueOf(appkey)});
            if(cursor != null && cursor.moveToFirst())
            {
                do
                {
                adConfigBean = new AdConfigBean();
                adConfigBean.productId = cursor.getString(cursor.getColumnIndex("productId"));
                adConfigBean.requestId = cursor.getString(cursor.getColumnIndex("requestId"));
                adConfigBean.adUnitId = cursor.getString(cursor.getColumnIndex("adUnitId"));
                adConfigBean.adId = cursor.getString(cursor.getColumnIndex("adId"));
                adConfigBean.originalityId = cursor.getString(cursor.getColumnIndex("originalityId"));
                adConfigBean.targetUrl = cursor.getString(cursor.getColumnIndex("targetUrl"));
                adConfigBean.adType = cursor.getString(cursor.getColumnIndex("adType"));
                adConfigBean.jumpType = cursor.getString(cursor.getColumnIndex("jumpType"));
                adConfigBean.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                adConfigBean.closeButtonDelayShow = cursor.getString(cursor.getColumnIndex("closeButtonDelayShow"));
                adConfigBean.closeButtonDelayShowTimes = cursor.getString(cursor.getColumnIndex("closeButtonDelayShowTimes"));
                adConfigBean.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                adConfigBean.adName = cursor.getString(cursor.getColumnIndex("adName"));
                adConfigBean.border = cursor.getString(cursor.getColumnIndex("broder"));
                adConfigBean.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                adConfigList.add(adConfigBean);
                }while(cursor.moveToNext());
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(cursor != null)
            {
                try
                {
                    cursor.close();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return adConfigList;
    }

    /**节点配置表的contentValues
     * @param blockConfigBean
     * @return
     */
    private static ContentValues generateBlockConfigContentValues(BlockConfigBean blockConfigBean)
    {
        // A null bean yields empty ContentValues instead of an exception. The keys match the
        // block_config_table columns.
        ContentValues values = new ContentValues();
        if(blockConfigBean != null)
        {
            try
            {
                values.put("appkey", blockConfigBean.appkey);
                values.put("configList", blockConfigBean.configList);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**广告配置表的contentValues
     * @param adConfigBean
     * @return
     */
    private static ContentValues generateAdConfigContentValues(AdConfigBean adConfigBean)
    {
        // Copies each AdConfigBean field into its own key. A null bean gives empty ContentValues.
        ContentValues values = new ContentValues();
        if(adConfigBean != null)
        {
            try
            {
                values.put("productId", adConfigBean.productId);
                values.put("requestId", adConfigBean.requestId);
                values.put("adUnitId", adConfigBean.adUnitId);
                values.put("adId", adConfigBean.adId);
                values.put("originalityId", adConfigBean.originalityId);
                values.put("targetUrl", adConfigBean.targetUrl);
                values.put("adType", adConfigBean.adType);
                values.put("jumpType", adConfigBean.jumpType);
                values.put("imgUrl", adConfigBean.imgUrl);
                values.put("closeButtonDelayShow", adConfigBean.closeButtonDelayShow);
                values.put("closeButtonDelayShowTimes", adConfigBean.closeButtonDelayShowTimes);
                values.put("packageName", adConfigBean.packageName);
                values.put("adName", adConfigBean.adName);
                values.put("border", adConfigBean.border);
                values.put("iconUrl", adConfigBean.iconUrl);

            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * 生命周期的数据库操作
     * @return
     */
    public static List<LifeCycleBean> queryAllLifeCycle()
    {
        if(databaseHandler == null)
        {
            return null;
        }
        // Returns every row of the table as a list. The list is empty if the table is empty or the
        // query fails, and the result is null only when no handler exists.
        List<LifeCycleBean> lifeList = new ArrayList<LifeCycleBean>();
        LifeCycleBean bean = null;
        Cursor cursor = null;
        try
        {
            cursor = databaseHandler.query("SELECT * FROM life_cycle_table", null);
            if(cursor != null && cursor.moveToFirst())
            {
                do
                {

                bean = new LifeCycleBean();
                bean.imageName = cursor.getString(cursor.getColumnIndex("imageName"));
                bean.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                lifeList.add(bean);
            }while(cursor.moveToNext());
        }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(cursor != null)
            {
                try
                {
                    cursor.close();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return lifeList;
    }

    /**插入新的生命周期对象或更新已有的生命周期
     * @param bean
     */
    public static void insertOrUpdateLifeCycle(LifeCycleBean bean)
    {
        if(databaseHandler == null)
        {
            return;
        }
        // bean must not be null: the values builder accepts null, but bean.imageName is read for
        // the existence check. imageName works as the key, so a known name has its timeStamp
        // replaced and a new name adds a row.
        ContentValues values = generateLifeCycleContentValues(bean);
        if(queryLifeCycleIsExist(bean.imageName))
        {
            databaseHandler.update("life_cycle_table", values, "imageName = ?", new String[]{String.valueOf(bean.imageName)});
        } else
        {
            databaseHandler.insert("life_cycle_table", values);
        }
    }
    /**查询数据库中某一生命周期是否存在
     * @param imageName
     * @return
     */
    public static boolean queryLifeCycleIsExist(String imageName)
    {
        if(databaseHandler == null)
        {
            return false;
        }
        Cursor cursor = null;
        boolean isExist = false;
        try
        {
            // Follows the same String.valueOf rule as the block queries: a null imageName searches
            // for the text "null".
            cursor = databaseHandler.query("SELECT * FROM life_cycle_table WHERE imageName = ?",
                    new String[]{String.valueOf(imageName)});
            if(cursor != null && cursor.moveToFirst())
            {
                isExist = true;

            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(cursor != null)
            {
                try
                {
                    cursor.close();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return isExist;
    }
    /**删除某一生命周期
     * @param imageName
     */
    public static void deleteLifeCycle(String imageName)
    {
        if(databaseHandler == null)
        {
            return;
        }
        // The delete is issued only if a matching row exists, so for an unknown name no write
        // reaches the handler. Every row sharing the name is removed.
        boolean isExist = queryLifeCycleIsExist(imageName);
        if(isExist)
        {
            databaseHandler.delete("life_cycle_table", "imageName = ?", new String[]{String.valueOf(imageName)});
        }
    }
    /**
     * 生命周期表的contentValues
     * @param bean
     * @return
     */
    private static ContentValues generateLifeCycleContentValues(LifeCycleBean bean)
    {
        // A null bean gives empty ContentValues. The two keys match the life_cycle_table columns.
        ContentValues values = new ContentValues();
        if(bean != null)
        {
            try
            {
                values.put("imageName", bean.imageName);
                values.put("timeStamp", bean.timeStamp);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**  查询当前 URL 是否存在状态为 2 或 3 的下载记录*/
    public static boolean queryDownloadItemByUrl(String jumpUrl){
        if(databaseHandler == null){
            return false;
        }
        Cursor c = null;
        boolean flag = false;
        try{
            // The insert path stores jumpUrl trimmed, so callers must pass a trimmed URL to match:
            // a URL with a trailing space finds nothing. Only rows with _status 2 or 3 count. A
            // failed query, including a null cursor reaching getCount, is caught and gives false.
            c = databaseHandler.query("SELECT * FROM download WHERE jumpUrl=? and  (_status = 3 or _status = 2)", new String[]{jumpUrl});
            if(c.getCount() > 0){
                flag = true;
            }
        }catch(Exception e){
            if(InterstitialHouseAdConfiguration.DEBUG_LOG)
                e.printStackTrace();
        }finally{
            if(c != null){
                try{
                    c.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

	/**
	 * 插入一条下载信息
	 */
	public static void updateDownloadLog(Context context, String productId, String jumpUrl, String path, String packageName,
			String downloadName, String adId, String originalityId, String adUnitId, String iconUrl, String downloadType, String requestId)
	{
		// A null jumpUrl stops the method before anything else, because the URL is trimmed, passed
		// to DownloadUtils and stored below.
		if(jumpUrl == null)
		{
			return;
		}
		
		// An empty or null display name is replaced by the name DownloadUtils derives from the
		// URL, so productName falls back to a value taken from the link.
		if(TextUtils.isEmpty(downloadName)){
		    downloadName = DownloadUtils.getAPkName(jumpUrl);
		}
		
		
		if(databaseHandler == null)
		{
			return;
		}
		// An existing row for this productId blocks the insert entirely, so calling again with new
		// details keeps the first record. Use the two-argument updateDownloadLog to change a row.
		Item item = queryDownloadItem(productId);
		if(item != null)
		{
			return;
		}
		

		try 
		{
			ContentValues values = new ContentValues();
			values.put("productId", productId);
			values.put("jumpUrl", jumpUrl.trim());
			values.put("packagePath", path);
			values.put("productName", downloadName);
			values.put("packagePath", DownloadUtils.getApkPath(jumpUrl));
			values.put("packageName", packageName);
			// New rows start at _status 1. Because _size is not put, they take that column's
			// default of -1.
			values.put("_status", Integer.valueOf(1));
			long currentTimeStamp = System.currentTimeMillis();
			// timeStamp is a VARCHAR column, which has text affinity, so the millisecond value is
			// stored as text. The queries that order or filter by timeStamp therefore compare
			// text, which matches numeric order only while the values have the same number of
			// digits.
			values.put("timeStamp", currentTimeStamp);
			values.put("adId", adId);
			values.put("originalityId", originalityId);
			values.put("adUnitId", adUnitId);
			values.put("iconUrl", iconUrl);
			values.put("downloadType", downloadType);
			
			values.put("requestId", requestId);
						
			databaseHandler.insertAndWait("download", values);
			
		} catch (Exception e)
		{
			if(InterstitialHouseAdConfiguration.DEBUG_LOG)
				Log.e(TAG, "inserDownloadLog fail", e);
		}
	}

	/**
	 * 更新下载log
	 * @param productId 产品id
	 * @param values
	 */
	public static void updateDownloadLog(String productId, ContentValues values) {
		if (null == databaseHandler) {
			return;
		}
		try {
			// Every row with this productId receives the given values; a null productId becomes
			// the text "null" through String.valueOf. Errors are printed only when DEBUG_LOG is on
			// and are otherwise swallowed.
			databaseHandler.update("download", values, "productId=?", new String[]{String.valueOf(productId)});
		} catch (Exception e) {
			if(InterstitialHouseAdConfiguration.DEBUG_LOG)
				e.printStackTrace();
		}
	}
	
	/**
	 * 查询状态为 3 的下载记录，按时间倒序，最多 2 条
	 */
	public static ArrayList<Item> queryUnExpectedItems() 
	{
		if(databaseHandler == null)
		{
			return null;
		}
		ArrayList<Item> list = new ArrayList<Item>(); 
		Cursor c = null;
		try 
		{
			// Returns at most the two newest rows with _status 3, newest first by the text order
			// of timeStamp. The list is empty if there are none, and the result is null only when
			// there is no handler.
			c = databaseHandler.query("SELECT * FROM download WHERE _status=? order by timeStamp desc limit 2", 
					new String[] { String.valueOf(3)});
			while (c != null && c.moveToNext()) {
				Item item = readItemFromCursor(c);
				list.add(item);
			}
		} catch (Exception e) {
			if(InterstitialHouseAdConfiguration.DEBUG_LOG)
				e.printStackTrace();
		}finally{
			if(c != null){
				try{
					c.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		}
		return list;
	}
	
	/**
	 * 根据产品id获取相应item
	 * @param productId
	 */
	public static Item queryDownloadItem(String productId)
	{

		if(databaseHandler == null)
		{
			return null;
		}
		Item item  = null;
	    Cursor c = null;
		try 
		{
			c = databaseHandler.query("SELECT * FROM download WHERE productId=?", 
					new String[] {productId});
			Log.v(TAG, "");
			// Only the first row is read, and the loop breaks after it. If several rows share a
			// productId, the one SQLite yields first wins, and null means no row or a failed
			// query.
			while(c.moveToNext()){
				item = readItemFromCursor(c);
				break;
			}
		} catch (Exception e) 
		{
			if(InterstitialHouseAdConfiguration.DEBUG_LOG)	
				e.printStackTrace();
		}finally
		{
			if(c != null)
			{
				try
				{
					c.close();
				} catch (Exception e)
				{
					
				}
			}
		}
		return item;
	}
	
	
	/**
	 * 查询异常下载组
	 * @return
	 */
	public static ArrayList<Item> queryExceptionDownload(int maxNotification) {
		if (null == databaseHandler) {
			return null;
		}
		ArrayList<Item> items = null;
		Cursor cursor = null;
		try {
			items = new ArrayList<Item>();
		    // Both bind values go in as strings: _status 5 and the limit. SQLite treats a negative
		    // LIMIT as no limit, so a maxNotification of -1 returns every status-5 row, 0 returns
		    // none, and 3 returns up to the three newest. Rows for which readItemFromCursor
		    // returns null are skipped.
		    String sql = "SELECT * FROM download WHERE _status = ? ORDER BY timeStamp desc limit ?";				
			cursor = databaseHandler.query(sql, new String[]{Integer.toString(5), Integer.toString(maxNotification)});
			while(cursor!=null && cursor.moveToNext()) {
				Item item =  readItemFromCursor(cursor);
				if (null!=item) {
					items.add(item);
				}
			}
		} catch (Exception e) {
			if(InterstitialHouseAdConfiguration.DEBUG_LOG)
				e.printStackTrace();
		} finally {
			if(cursor != null){
				try{
					cursor.close();
				}catch(Exception e){
				}
			}
		}
		return items;
	}

	/**
	 * 查询完成组
	 * @return
	 */
	public static ArrayList<Item> queryCompDownloadItems(long timeDiff) {
		if (null == databaseHandler) {
			return null;
		}
		ArrayList<Item> items = null;
		Cursor cursor = null;
		try {
			items = new ArrayList<Item>();
			//查询已完成列表中最大时戳
			String sql = "SELECT * FROM download WHERE _status = ? and timeStamp > ? ORDER BY timeStamp desc limit 1";
			// Picks at most one row: the newest _status 4 row whose timeStamp sorts above
			// timeDiff. Both sides are compared as text, so timeDiff needs as many digits as the
			// stored values; for example, "99" sorts above "100". The list returned holds zero or
			// one Item.
			cursor = databaseHandler.query(sql, new String[]{Integer.toString(4), Long.toString(timeDiff)});
			while(cursor!=null && cursor.moveToNext()) {
				Item item =  readItemFromCursor(cursor);
				if (null!=item) {
					items.add(item);
				}
			}
		} catch (Exception e) {
			if(InterstitialHouseAdConfiguration.DEBUG_LOG)
				e.printStackTrace();
		} finally {
			if(cursor != null){
				try{
					cursor.close();
				}catch(Exception e){
				}
			}
		}
		return items;
	}
	
	/**
	 * Returns the first row for the package that readItemFromCursor can turn into an Item,
	 * whatever its _status. The result is null when nothing matches or the query fails.
	 */
	public static Item queryDownloadedItemByPackageName(String packgeName){

	    if(databaseHandler == null){
	    	return null;
	    }
	    
	    Item item  = null;
	    Cursor cursor = null;
	    try {
	        cursor = databaseHandler.query("SELECT * FROM download WHERE packageName = ?", 
                    new String[]{packgeName});
            while(cursor.moveToNext()){
                Item temp = readItemFromCursor(cursor);
                if(temp != null){
                    item = temp;
                    break;
                }
            }            
        } catch (Exception e) {            
            if(InterstitialHouseAdConfiguration.DEBUG_LOG)            
                e.printStackTrace();
        }
	    finally{
	        if(cursor != null){
	            try{
	                cursor.close();
	            }catch(Exception e){}
	        }
	    }
	    
		return item;	
	}
		
	/**
	 * Maps the download row at the cursor's current position into an Item, so the caller must
	 * already have moved the cursor onto a row. Returns null only when no handler is set, which is
	 * why several callers check for null.
	 */
	static Item readItemFromCursor(Cursor c) {
		if(databaseHandler == null)
		{
			return null;
		}
		
		String productId =c.getString(c.getColumnIndex("productId")) ;
		String url = c.getString(c.getColumnIndex("jumpUrl")); 
		String packagePath = c.getString(c.getColumnIndex("packagePath"));
		String packageName =  c.getString(c.getColumnIndex("packageName"));
		String productName = c.getString(c.getColumnIndex("productName"));
		// _size is read as a long and _status as an int. Rows inserted by updateDownloadLog hold
		// -1 and 1 here until they are updated.
		long targetSize =  c.getLong(c.getColumnIndex("_size"));
		int status = c.getInt(c.getColumnIndex("_status"));
		String timeStamp  = c.getString(c.getColumnIndex("timeStamp"));
		String adId = c.getString(c.getColumnIndex("adId"));
		String originalityId = c.getString(c.getColumnIndex("originalityId"));
		String adUnitId = c.getString(c.getColumnIndex("adUnitId"));
		String iconUrl = c.getString(c.getColumnIndex("iconUrl"));
		String downloadType = c.getString(c.getColumnIndex("downloadType"));
		
		String requestId = c.getString(c.getColumnIndex("requestId"));
		
		return new Item(productId, url, packagePath, packageName, productName, targetSize, status, timeStamp, adId, originalityId, adUnitId, iconUrl, downloadType, requestId);
	}
		
	/**
	 * The query has no ORDER BY, so when several rows share a package, the row returned is
	 * whichever SQLite yields first. The result is null when none match or the query fails.
	 */
	public static Item getLastestItemByPackageName(String packagename) {
		if(databaseHandler == null)
		{
			return null;
		}
		
		Item item = null;		
		Cursor c=null;		
		// 目前只支持通过packagename单独去查询一条数据
		String sql = "select * from download where packageName = ?";
		try {			
			 c= databaseHandler.query(sql, new String[]{packagename});			
			if (c.moveToFirst()) {
				item = readItemFromCursor(c);
			}
		} catch (Exception e) {	
		    if(InterstitialHouseAdConfiguration.DEBUG_LOG)    
			e.printStackTrace();
		}finally{
		    if (c!=null) {
                try{
                    c.close();
                }catch(Exception e){}
            }
		}
		
	  return item;   	     
	}
	
	/**
	 * 删除下载记录
	 * @param packageName
	 */
	public static void deleteDownloadByPackage(String packageName){
	    if (databaseHandler == null)
            return;
        try {
            // Removes every download row for the package, whatever its status. A null name becomes
            // the text "null".
            databaseHandler.delete("download", "packageName = ?", new String[]{String.valueOf(packageName)});
        } catch (Exception e) {
            if(InterstitialHouseAdConfiguration.DEBUG_LOG)
                e.printStackTrace();
        }
	}
		
	/**
	 * Works like deleteDownloadByPackage but is keyed by productId, so every row with that id is
	 * removed.
	 */
	public static void deleteDownload(String productId){
		if (databaseHandler == null)
			return;
		try {
			databaseHandler.delete("download", "productId = ?", new String[]{String.valueOf(productId)});
		} catch (Exception e) {
			if(InterstitialHouseAdConfiguration.DEBUG_LOG)
				e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Plain holder for one download row. Its public fields are filled from readItemFromCursor's
	 * columns, with jumpUrl taken from the jumpUrl column and targetSize from _size.
	 */
	public static class Item
	{
		public String productId;
		public String jumpUrl;
		public String packagePath;
		/**
		 * 要下载的应用的包名 
		 */
		public String packageName;
		/**
		 * 应用显示名称 
		 */
		public String productName;
		/**
		 * 下载文件大小
		 */
		public long targetSize;
		/**
		 * 下载状态
		 */
		public int status;
		/**
		 * 下载时间 
		 */
		public String timeStamp;
		/**
		 * 广告id
		 */
		public String adId;	
		/**
		 * 广告物料id
		 */
		public String originalityId;
		/**
		 * 广告位id
		 */
		public String adUnitId;
		/**
		 * 图标地址
		 */
		public String iconUrl;
		
		/**
		 * 广告的下载类型
		 */
		public String downloadType;
		/**
		 * 请求id
		 */
		public String requestId;
		
		
		/**
		 * Takes the columns in readItemFromCursor's order. packageName and productName are
		 * adjacent String parameters, so swapping them at a call site still compiles.
		 */
		public Item(String productId, String jumpUrl, String packagePath, String packageName, String productName, long targetSize, int status, String timeStamp,
		        String adId, String originalityId, String adUnitId, String iconUrl, String downloadType, String requestId)
		{
			super();
			this.productId = productId;
			this.jumpUrl = jumpUrl;
			this.packagePath = packagePath;
			this.productName = productName;
			this.packageName = packageName;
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

		/**
		 * Log form holding only the identifying and progress fields; names, ad ids and the
		 * timestamp are left out.
		 */
		@Override
		public String toString() 
		{
			return "[productId=" + productId + ", jumpUrl=" + jumpUrl + ", packagePath=" + packagePath +
					", targetSize=" + targetSize 
					+ ", status=" + status  + "]";
		}
		
		/**
		 * Shorter form holding just the product id and the local file path.
		 */
		public String toShortString()
		{
			return "[productId=" + productId + ", packagePath=" + packagePath + "]";

		}
	}

	
	// **************************************************************************************************
    // ******************************快捷方式 插入查询操作function************************************************
    // **************************************************************************************************
    
	
	
	public static class ShortcutRecord {
	    /**
	     * Stored in the type column. The column defaults to 0, but insertShortcutRecord always
	     * writes this field, so a new record's type is 0 only when the field is left unset.
	     */
	    public int type; // 快捷方式类型
	    public String name;
	    public String url;
	    public String pkg;
	    public String extras;
	    public String icon;
	}
	
	/**
	 * A null record or a missing handler is ignored. _id comes from the table's autoincrement key
	 * and is never read back, so a record in memory has no id, and name is the only key the delete
	 * helper uses.
	 */
	public static void insertShortcutRecord(ShortcutRecord sr) {
	    if (databaseHandler == null || sr == null) return;
	    ContentValues values = new ContentValues();
	    values.put("type", sr.type);
	    values.put("name", sr.name);
        values.put("url", sr.url);
        values.put("pkg", sr.pkg);
        values.put("extras", sr.extras);
        values.put("icon", sr.icon);
        
        databaseHandler.insert("shortcut_table", values);
	}
	
	/**
	 * Unlike the other queries, exceptions here are not caught: a failing query or a missing
	 * column from getColumnIndexOrThrow reaches the caller, though the finally block still closes
	 * the cursor.
	 */
	public static ArrayList<ShortcutRecord> queryShortcutRecords() {
	    
	    if (databaseHandler == null) return null;
	    String sql = "SELECT * FROM shortcut_table";
	    ArrayList<ShortcutRecord> result = null;
	    // The query runs before the try, so if it throws there is no cursor to close.
	    Cursor cursor = databaseHandler.query(sql, null);
	    result = new ArrayList<ShortcutRecord>();
	    try {
            // A null cursor ends the loop at once and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                ShortcutRecord sc = new ShortcutRecord();
                sc.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                sc.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                sc.pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                sc.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                sc.extras = cursor.getString(cursor.getColumnIndexOrThrow("extras"));
                sc.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
                result.add(sc);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
	    
	    return result;
	}
	
	/**
	 * Deletes every record with that name. Nothing happens when there is no handler.
	 */
	public static void deleteShortcutRecord(String name) {
	    if (databaseHandler != null) {
	        databaseHandler.delete("shortcut_table", "name = ?", new String[] {name});
	    }
	}
	
	
}

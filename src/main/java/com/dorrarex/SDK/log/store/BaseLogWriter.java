/*
 * Abstract LogDispatcher base. write checks Config's log flag and queues writeEntry on a
 * two-thread pool. writeEntry builds a map of timestamp, type, optional info, duration 0 and
 * subType 0, and appends it to Dorrarex's shared log list while holding the class lock. saveLogs
 * serializes that list to a file, writing null when it is empty.
 */
package com.dorrarex.SDK.log.store;

import android.content.Context;

import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.Encoder;
import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.Config;
import com.dorrarex.SDK.log.entry.LogEntry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes application log information
 *
 */
public abstract class BaseLogWriter implements LogDispatcher {
	
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.getDefault());

	/**
	 * Computed once at class load, so it keeps the load date for the life of the process, even
	 * past midnight.
	 */
	public static final String today = dateFormat.format(new Date(System.currentTimeMillis()));
	/**
	 * Set by LogReporter.prepareLogFile to logDir plus "/Log/".
	 */
	public static String logFolder;

	public Context context;
	/**
	 * Each instance creates its own pool of two threads.
	 */
	public ExecutorService executor = Executors.newFixedThreadPool(2);

	public BaseLogWriter(Context context) {
		this.context = context;
	}

	public static void saveLogs(File logFile){

		// An empty list writes a null object, so the file is overwritten rather than left holding
		// older entries.
		if(Dorrarex.sharedInstance( ).getLogList().size()==0){
			Encoder.writeObject(logFile.getAbsolutePath( ),null);
			return;
		}
		Logger.debug("LogRepot",""+Dorrarex.sharedInstance().getLogList().toString());
		Encoder.writeObject(logFile.getAbsolutePath( ),Dorrarex.sharedInstance().getLogList());
	}


	@Override
	public void write(final String tag, final Map map, final int type) {

		// Returns at once when logging is disabled; otherwise the entry is built later on a pool
		// thread.
		if(!Config.getInstance( ).isLogEnabled()){
			Logger.debug("upload",""+Config.getInstance().isLogEnabled());
			return;
		}

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Locking on the class object lets writers from all instances append to the shared
				// list one at a time; direct calls to writeEntry do not take this lock.
				synchronized (BaseLogWriter.class) {
					writeEntry(map,type);
				}
			}
		});
	}


	public void writeEntry(  Map info,int type) {

		LogEntry entry = new LogEntry();

		entry.setInfo(info);
		entry.setType(type);

		entry.setDuration(0);
		entry.setSubType(0);

		entry.setTime(System.currentTimeMillis());

		Map map = new HashMap();
		// The timestamp is read separately from the entry's time, so the two can differ by a few
		// milliseconds.
		map.put("timestamp",System.currentTimeMillis());
		map.put("type",entry.getType());
		// The "info" key is left out when info is null.
		if ( info != null ){
			map.put("info", entry.getInfo());
		}
		map.put("duration", entry.getDuration());
		map.put("subType", entry.getSubType());

		Dorrarex.sharedInstance().getLogList().add(map);

	}

}

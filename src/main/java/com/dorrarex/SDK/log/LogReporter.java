/*
 * Singleton that configures log storage and upload. Its setters chain, and init fills an empty
 * logDir with the app's external cache dir (internal cache when storage is not mounted). init then
 * installs an HttpReportSender as uploader and hands the configured writer to CrashHandler and
 * ReportLogger. Entries in Dorrarex's shared log list are serialized to a fixed file under
 * logDir/Log/ by prepareLogFile and read back by restoreLogList. uploadLogs reports on a
 * background thread and, on success, removes the sent entries and rewrites the file.
 */
package com.dorrarex.SDK.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.Encoder;
import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.log.crash.CrashHandler;
import com.dorrarex.SDK.log.store.BaseLogWriter;
import com.dorrarex.SDK.log.store.LogDispatcher;
import com.dorrarex.SDK.log.report.ReportListener;
import com.dorrarex.SDK.log.report.http.HttpReportSender;
import com.dorrarex.SDK.log.store.crash.ReportLogger;

import java.io.File;
import java.util.List;

public class LogReporter {
	
	private static LogReporter instance;


	/**
	 * Default is 1024 * 1024 * 30 = 31,457,280 bytes.
	 */
	private long maxLogSize = 1024 * 1024 * 30;
	private String logDir;

	private boolean enabled = true;

	public ReportListener uploader;

	private LogDispatcher writer;


	private LogReporter(){
		
		
	}
	
	
	/**
	 * The lock is taken only while instance is still null; the second check stops two threads that
	 * both passed the first check from each creating an instance.
	 */
	public static LogReporter getInstance(){
		
		if(instance == null){
			
			synchronized (LogReporter.class) {
				
				if(instance == null){
					instance = new LogReporter();
				}
				
			}
		}
		
		
		return instance;
	}
	
	public LogReporter setMaxLogSize(long maxLogSize){
		this.maxLogSize = maxLogSize;
		return this;
	}
	
	/**
	 * A null or empty logdir falls back to Encoder.getStorageDir(context) plus "/dorrarex_log".
	 */
	public LogReporter setLogDir(Context context,String logdir){
		if ( TextUtils.isEmpty( logdir) )
			this.logDir = Encoder.getStorageDir(context )+"/dorrarex_log";
		else
			this.logDir=logdir;
		return this;
	}

	public LogReporter setWriter(LogDispatcher writer) {
		this.writer = writer;
		return this;
	}


	public LogReporter setUploader(ReportListener uploader){
		this.uploader = uploader;
		return this;
	}

	public LogReporter setEnabled(boolean enabled){
		this.enabled = enabled;
		return this;
	}

	/**
	 * setLogDir and setWriter must be called before init, because the directory default and the
	 * writer passed on are fixed at this call.
	 */
	public void init(Context context ) {

		if ( TextUtils.isEmpty( logDir) ) // 如果没有指定日志目录
		{

			if ( Environment.getExternalStorageState( ).equals( Environment.MEDIA_MOUNTED ) )
				logDir=context.getExternalCacheDir( ).getAbsolutePath( );  // 当前应用外部缓存目录
			else
				logDir=context.getCacheDir( ).getAbsolutePath( ); // 当前应用缓存目录

		}
		Logger.debug("LogReport",logDir);
		// Replaces any uploader set earlier through setUploader.
		this.setUploader( new HttpReportSender( context ) );
		// CrashHandler.setWriter also installs that handler as the process-wide default uncaught
		// exception handler.
		CrashHandler.getInstance( ).setWriter( writer );
		ReportLogger.getInstance( ).setHandler(writer);
	}
	
	public String getLogDir(){
		
		return this.logDir;
	}
	
	
	
	// 获取日志信息并上传


	/**
	 * SDK主动调用上传日志信息
	 * */
	 public  void uploadLogs(final Context context){

		 Logger.debug( "upload","调用此方法，上传日志信息！>>！");

		 new Thread(new Runnable(){
			@Override
			public void run() {

				 // Returns early when the Log folder is missing or holds no files.
				 File targetFile = new File(getLogDir()+"/Log/");
				 if(!targetFile.exists() || targetFile.listFiles().length == 0){
					 Logger.debug( "upload","");
					 return;
				 }

				 File logFile = new File(targetFile,"CentrinxlinkLog.txt");
						 // On success, the reported list is passed to removePartLogList, and the
						 // file is then rewritten from whatever the shared log list still holds.
						 getInstance().getUploader().onReport(new ReportListener.ResultCallback() {
							@Override
							public void onError( String message ) {
								Logger.debug( "upload","日志发送失败：  = "+message);
							}
							@Override
							public void onSuccess(List list) {

								Logger.debug( "upload","日志发送成功！！");

								if(Dorrarex.sharedInstance( ).getLogList()!=null && Dorrarex.sharedInstance().getLogList().size()>0){
									Dorrarex.sharedInstance( ).removePartLogList(list);
									prepareLogFile();
								}
							}
						});

			}

		}).start();

	 }

	 public ReportListener getUploader() {
		 return uploader;
	 }


	 // 缓存Log到本地
	 public void prepareLogFile(){

		 BaseLogWriter.logFolder=getInstance().getLogDir()+"/Log/";
		 Logger.debug("", "TimeLogFolder:"+BaseLogWriter.logFolder);
		 File logDIR=new File(BaseLogWriter.logFolder);
		 //日志保存到文件
		 File logFile=new File(logDIR,"CentrinxlinkLog.txt");
		 // Logs the mkdirs result, which is false when the folder already exists.
		 Logger.debug("", "" + logDIR.mkdirs());
		 BaseLogWriter.saveLogs( logFile);

	 }

	 /**
	  * Replaces Dorrarex's log list with the object deserialized from the log file, and only when
	  * that file exists.
	  */
	 public void restoreLogList(){
		 File logDIR=new File(getLogDir()+"/Log/");
		 //日志保存到文件
		 File logFile=new File(logDIR,"CentrinxlinkLog.txt");
		 if(logFile.exists()){
			 Dorrarex.sharedInstance().setLogList((List) Encoder.readObject( logFile.getAbsolutePath()));
		 }
	 }
}

/*
 * Eagerly created singleton that setWriter installs as the process default uncaught exception
 * handler. For each crash it formats the full stack trace and cause chain and reports it through
 * the LogDispatcher. It then pauses one second and forwards the crash to the handler that was in
 * place before it.
 */
package com.dorrarex.SDK.log.crash;

import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.ErrorCode;
import com.dorrarex.SDK.log.store.LogDispatcher;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler  defaultHandler;

	private  static CrashHandler instance =new  CrashHandler();

	private LogDispatcher writer;
	 
	 private CrashHandler(){
		 
		 
	 }


	    public static CrashHandler getInstance(){
			 
			 return instance;
	}
	public void setWriter(LogDispatcher writer){
		
		this.writer = writer;
		// Keeps the handler in place before this one (not itself, on a second init); it gets each crash once logged.
		if ( Thread.getDefaultUncaughtExceptionHandler( ) != this )
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler( );
		Thread.setDefaultUncaughtExceptionHandler( this );
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex  ) {


        // A null throwable is passed straight to the previous handler when there is one, and is
        // otherwise logged as LOGREPORT_ERROR_CRASH_THREAD_NULL.
        if ( ex == null && defaultHandler != null) {
            // 将剩下工作交给系统异常处理器；
            defaultHandler.uncaughtException( thread, ex );
        } else if(ex != null){

            StringWriter info = new StringWriter( );
            PrintWriter printWriter = new PrintWriter( info );
            ex.printStackTrace( printWriter );

            // Each cause's full trace is appended after the main trace, which already contains its
            // own "Caused by" sections.
            Throwable cause = ex.getCause( );
            while ( cause != null ) {
                cause.printStackTrace( printWriter );
                cause = cause.getCause( );
            }

            // Closing flushes the PrintWriter so toString returns the complete text.
            printWriter.close( );
            String message = info.toString( );

            writer.report( ex,"CrashHandler",message );

			try {
				// Waits one second after report so its work can proceed before the previous
				// handler takes over.
				Thread.sleep( 1000);
			} catch ( InterruptedException e ) {
				e.printStackTrace( );
			}
			if ( defaultHandler != null ) {
				defaultHandler.uncaughtException( thread, ex );
			}

        }else{
            Logger.error("CrashHandler", ErrorCode.LOGREPORT_ERROR_CRASH_THREAD_NULL.toString());
        }


	}

}

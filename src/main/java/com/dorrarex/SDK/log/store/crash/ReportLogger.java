/*
 * Single entry point that routes each log event, with a debug echo of its map, to one
 * LogDispatcher shared by all callers.
 */
package com.dorrarex.SDK.log.store.crash;

import com.dorrarex.SDK.log.LogReporter;
import com.dorrarex.SDK.log.store.LogDispatcher;
import com.dorrarex.SDK.Logger;

import java.util.Map;

/**
 * 统一日志入口
 */
public class ReportLogger {

    private static LogDispatcher handler;

    private static ReportLogger instance;

    private ReportLogger() {

    }

    public static ReportLogger getInstance() {
        if (instance == null) {
            synchronized (LogReporter.class) {
                if (instance == null) {
                    instance = new ReportLogger();
                }
            }
        }

        return instance;
    }

    /**
     * setHandler must have been called first, because the handler is static and used unchecked;
     * without it this throws a NullPointerException.
     */
    public static void log(String key, Map map, int eventType) {
        // A null map skips the debug echo but is still passed to the dispatcher.
        if ( map != null) {
            Logger.debug(key,map.toString());

        }
        handler.write(key, map, eventType);
    }

    public ReportLogger setHandler(LogDispatcher handler) {

        this.handler = handler;

        return this;
    }

}

/*
 * Records a crash into the shared log store, only when uploads are enabled, and then asks
 * LogReporter to prepare the log file.
 */
package com.dorrarex.SDK.log.store.crash;

import android.content.Context;

import com.dorrarex.SDK.Config;
import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.log.LogReporter;
import com.dorrarex.SDK.log.store.BaseLogWriter;

import java.util.HashMap;
import java.util.Map;

public class CrashReporter extends BaseLogWriter {

    /**
     * Computed once at class initialisation, so the name keeps the day the class was first loaded
     * for the rest of the process.
     */
    public static final String CRASH_LOG_FILE = "CrashLog" + CrashReporter.today + ".txt";

    public CrashReporter(Context context) {
        super(context);
    }

    @Override
    public synchronized void report(final Throwable e, final String crashType, final String callbackStack) {
        if (!Config.getInstance().isUploadEnabled()) {
            Logger.debug("upload",Config.getInstance().isUploadEnabled() + "");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("callbackStack", callbackStack);
        writeEntry(map, 0);
        LogReporter.getInstance().prepareLogFile();
    }
}

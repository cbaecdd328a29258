package com.dorrarex.SDK.log.store;

import java.util.Map;

/**
 * Where log entries and crashes go (set on ReportLogger and CrashHandler by LogReporter).
 */
public interface LogDispatcher {

    void write(String tag, Map map, int type);

    void report(Throwable e, String crashType, String callbackStack);
}

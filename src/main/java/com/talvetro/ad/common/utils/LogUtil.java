/*
 * Wraps android.util.Log so a null message is logged as the text "null".
 */
package com.talvetro.ad.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        // Renders the whole stack trace, with causes, into a string instead of printing it.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}

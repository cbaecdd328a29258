/*
 * Thin static wrappers over android.util.Log at verbose, debug, info and error levels; info and
 * error format their message only when arguments are given.
 */
package com.dorrarex.SDK;

import android.util.Log;

/**
 * Logging; a message with arguments is a format string.
 */
public class Logger {

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void logException(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    private static String format(String msg, Object... args) {
        // Without arguments the message is not formatted, so a literal % such as "100%" can not
        // throw; with arguments a pattern that does not match them throws from String.format.
        if (args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        return String.format(msg, args);
    }
}

// Stand-in for the InMobi SDK's com.inmobi.sdk.InMobiSdk: init and log level, which do nothing here.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel level) {
    }

    public enum LogLevel { NONE, ERROR, DEBUG }
}

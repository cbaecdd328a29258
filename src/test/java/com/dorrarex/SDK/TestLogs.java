package com.dorrarex.SDK;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrarex.SDK.log.LogReporter;
import com.dorrarex.SDK.log.store.crash.CrashReporter;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Shared test setup: the log system as the SDK sets it up, in a temp dir, with an empty list. */
final class TestLogs {

    static CrashReporter setUp(Context context, File dir) {
        CrashReporter writer = new CrashReporter(context);
        LogReporter.getInstance().setLogDir(context, dir.getPath()).setWriter(writer).init(context);
        Dorrarex.sharedInstance().setLogList(null);
        return writer;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

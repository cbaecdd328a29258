/*
 * Robolectric test of the log system as TestLogs sets it up. An uncaught crash on another thread
 * becomes one type-0 entry whose stack text holds the message. That crash is then handed to the
 * handler installed before, and the entry comes back from the log file after the list is cleared.
 * A ReportLogger event lands in the same list.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrarex.SDK.log.LogReporter;
import com.dorrarex.SDK.log.store.crash.ReportLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash capture and event logging, through the log system as LogReporter sets it up. */
@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Taken once per test instance; the assertions expect later writes, and restoreLogList, to
     * fill this same list object.
     */
    private final List<Map> list = Dorrarex.sharedInstance().getLogList();

    @Before
    public void setUp() {
        TestLogs.setUp(RuntimeEnvironment.getApplication(), tmp.getRoot());
    }

    @Test
    public void uncaughtCrashIsSavedAsTypeZeroEntryPassedOnAndRestored() throws Exception {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Integer> passedOn = new ArrayList<>(); // the list size when the previous handler gets the crash
        // This handler records the list size at the moment the crash reaches it. setUp runs again
        // afterwards so the crash capture chains to it, and a recorded 1 shows the entry was
        // stored before the crash was passed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(list.size()));
        TestLogs.setUp(RuntimeEnvironment.getApplication(), tmp.getRoot());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join(5000);
        // Puts the JVM-wide default handler back so later tests do not chain to this one.
        Thread.setDefaultUncaughtExceptionHandler(saved);

        assertEquals(Collections.singletonList(1), passedOn);
        assertEquals(1, list.size());
        assertEquals(0, list.get(0).get("type"));
        assertTrue(((Map) list.get(0).get("info")).get("callbackStack").toString().contains("boom"));

        Dorrarex.sharedInstance().setLogList(null);
        LogReporter.getInstance().restoreLogList();
        assertTrue(new File(tmp.getRoot(), "Log/CentrinxlinkLog.txt").exists());
        assertEquals(1, list.size());
    }

    @Test
    public void reportLoggerEventReachesTheLogList() throws Exception {
        ReportLogger.log("Dorrarex", Collections.singletonMap("downloadurl", "u"), 13);
        TestLogs.await(() -> list.size() == 1);
        assertEquals(13, list.get(0).get("type"));
        assertEquals("u", ((Map) list.get(0).get("info")).get("downloadurl"));
    }
}

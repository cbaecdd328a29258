/*
 * Exercises two core paths under Robolectric: event reports posted through AnalysisBuilder,
 * checked by what a local ReportServer receives, and PlatformChecker's log of the networks it
 * detects, read back from the captured log.
 */
package com.valretix.aggregationad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.valretix.aggregationad.utility.PlatformChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void reportsReachTheReportHostAndFailuresNeverThrow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (ReportServer server = new ReportServer()) {
            // A null context still sends the report, with an empty packageName, as the first
            // reports assertion below shows.
            AnalysisBuilder.getInstance().postEvent(null, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean("b9", "13", "1.0", "Test", "1"));
            // A null bean must return without throwing, and it adds no Test report to the ordered
            // list checked below.
            AnalysisBuilder.getInstance().postEvent(context, null);
            AnalysisBuilder.getInstance().postEvent(context, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean("b9", "8", "1.0", "Test", "1"));
            // events runs the main looper until two reports with platformName Test have arrived,
            // then returns their eventType values in arrival order.
            assertEquals(List.of("13", "8"), server.events("Test", 2));
            assertEquals("", server.reports.get(0).get("packageName"));
            assertEquals(context.getPackageName(), server.reports.get(1).get("packageName"));
            assertEquals("b9", server.reports.get(1).get("blockId"));
        }
        // The server is gone: the post fails on the sender's thread only.
        AnalysisBuilder.getInstance().postEvent(context, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean("b9", "9", "1.0", "Test", "1"));
    }

    @Test
    public void platformCheckerLogsTheIntegratedNetworks() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers an activity with this class name for the app's own package in the shadow
        // package manager, so the checker's activity lookup finds it.
        ActivityInfo gdtActivity = new ActivityInfo();
        gdtActivity.name = "com.qq.e.ads.ADActivity";
        gdtActivity.packageName = context.getPackageName();
        shadowOf(context.getPackageManager()).addOrUpdateActivity(gdtActivity);
        // Clearing first keeps log lines from earlier setup out of the messages collected below.
        ShadowLog.clear();
        PlatformChecker.checkPlatform(context);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PlatformChecker.TAG)) {
            lines.add(item.msg);
        }
        // Each message must match exactly, including which colon character it uses, since contains
        // compares whole strings.
        assertTrue(lines.toString(), lines.contains("SDK_Version：2.5.0"));
        assertTrue(lines.toString(), lines.contains("Interstitial：Adview,"));
        assertTrue(lines.toString(), lines.contains("Native:Adview,"));
        // GDT's class and activity are there, but not its "gdt_plugin" asset.
        assertTrue(lines.toString(), lines.contains("Splash:Adview,"));
    }
}

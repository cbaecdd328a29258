package com.valretix.aggregationad.platform;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.valretix.aggregationad.CallRecorder;
import com.valretix.aggregationad.ReportServer;
import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

/** Drives the network adapters: an activity, a callback recorder and the local report server. */
public abstract class NetworkTestSupport {

    protected Activity activity;
    protected ReportServer server;
    protected CallRecorder rec;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        rec = new CallRecorder();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The recorded callbacks, joined by commas. */
    protected String calls() {
        return String.join(",", rec.calls);
    }

    /** The event types reported for the platform, joined by commas, once count have arrived. */
    protected String events(String platform, int count) {
        return String.join(",", server.events(platform, count));
    }

    /** Runs what the SDK stand-ins and the video executor have queued. */
    protected void idle() throws Exception {
        ThreadPoolExecutorManger.getInstance().getVideoExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the ad on screen, then closes it. */
    protected void clickAndClose() throws Exception {
        View ad = ReportServer.find(activity, "ad");
        assertNotNull("no ad on screen", ad);
        ad.performClick();
        ReportServer.find(activity, "close").performClick();
        idle();
    }
}

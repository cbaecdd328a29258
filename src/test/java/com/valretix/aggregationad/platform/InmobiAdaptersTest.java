/*
 * Robolectric tests of the InMobi interstitial, native and splash adapters, run against the local
 * ReportServer through NetworkTestSupport's activity and CallRecorder. They cover the normal path
 * of each ad type, failed loads with their retries and block ids, and the native landing page
 * opened through an ACTION_VIEW intent. They also cover the splash's timed close and a splash
 * destroyed while its image still downloads. Each test compares the listener calls in rec and the
 * event types the adapters posted under the name Inmobi.
 */
package com.valretix.aggregationad.platform;

import static com.valretix.aggregationad.ReportServer.find;
import static com.valretix.aggregationad.ReportServer.overlays;
import static com.valretix.aggregationad.ReportServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.inmobi.ads.InMobiNative;
import com.valretix.aggregationad.ReportServer;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.nativead.NativeCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InmobiAdaptersTest extends NetworkTestSupport {

    @Before
    public void imageHost() {
        // The server gets a new port for each test, so the image host of the InMobi native class
        // is reset before every test; native and splash images are then fetched from the server.
        InMobiNative.IMAGE_HOST = server.url("");
    }

    @Test
    public void interstitialLoadsShowsClicksCloses() {
        InmobiInterstitial ad = new InmobiInterstitial();
        // The position id here is numeric, 123; a non-numeric one fails in a later test.
        ad.preload(activity, "acct", "123", "", "i1", rec);
        assertEquals(1, ad.getStatusCode("i1"));
        // Status 1 after preload turns into 2, the ready status, once the main looper has run the
        // load.
        until(() -> ad.getStatusCode("i1") == 2);
        ad.show(activity, "123", "i1");
        find(activity, "ad").performClick();
        find(activity, "close").performClick();
        assertNull(find(activity, "ad"));
        // The status stays 3 after the close.
        assertEquals(3, ad.getStatusCode("i1"));
        assertEquals(List.of("onCacheReady i1", "onAdShow i1 Inmobi", "onAdClick i1", "onAdClose i1"), rec.calls);
        assertEquals(List.of("14", "13", "16", "8", "10", "9"), server.events("Inmobi", 6));
    }

    @Test
    public void failedLoadsRetryThreeTimesAndShowWaitsForReady() {
        InmobiInterstitial ad = new InmobiInterstitial();
        // A position id that is not a number fails the load.
        ad.preload(activity, "acct", "not-a-number", "", "i1", rec);
        // A single idle runs the first attempt and all its retries: four onAdFailed calls, the
        // first failure plus three retries.
        shadowOf(Looper.getMainLooper()).idle();
        // The show after the failures puts nothing on screen.
        ad.show(activity, "", "i1");
        assertNull(find(activity, "ad"));
        assertEquals(4, ad.getStatusCode("i1"));
        assertEquals(Collections.nCopies(4, "onAdFailed i1"), rec.calls);
        InmobiNative nativeAd = new InmobiNative();
        // The native adapter with position id 0 fails as well; its call is the fifth one recorded.
        nativeAd.preload(activity, "acct", "0", "", "n1", rec);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, nativeAd.getStatusCode("n1"));
        assertEquals("onAdFailed n1", rec.calls.get(4));
        // A second preload on the same native adapter, with block id n3, fails under n3.
        nativeAd.preload(activity, "acct", "0", "", "n3", rec);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onAdFailed n3", rec.calls.get(5));
    }

    @Test
    public void nativeDownloadFailureReportsTheLatestBlockId() {
        // A host path that holds "missing" makes the server answer 404 to every image download.
        InMobiNative.IMAGE_HOST = server.url("missing/");
        InmobiNative ad = new InmobiNative();
        ad.preload(activity, "acct", "456", "", "n1", rec);
        until(() -> rec.calls.size() == 1);
        // The second failure carries n3, the block id of the latest preload, not n1.
        ad.preload(activity, "acct", "456", "", "n3", rec);
        until(() -> rec.calls.size() == 2);
        assertEquals(4, ad.getStatusCode("n3"));
        assertEquals(List.of("onAdFailed n1", "onAdFailed n3"), rec.calls);
    }

    @Test
    public void nativeBeanFromCacheShowsClicksOpensLanding() {
        InmobiNative ad = new InmobiNative();
        ad.preload(activity, "acct", "456", "", "n2", rec);
        until(() -> ad.getStatusCode("n2") == 2);
        NativeAdBean bean = NativeCacheManager.getInstance().getNativeBean("n2");
        assertEquals("InMobi title", bean.title);
        assertEquals("InMobi text", bean.desc);
        // The click URL points at the local server's inmobi/landing path.
        assertEquals(server.url("inmobi/landing"), bean.clickUrl);
        View view = new View(activity);
        ad.show(activity, "456", bean, view);
        ad.click(view, bean);
        ad.unbindView(view, bean);
        // The click opened the landing page: Robolectric records the started activity as an
        // ACTION_VIEW intent for the click URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(bean.clickUrl, opened.getDataString());
        assertEquals(List.of("onCacheReady n2", "onAdShow n2 Inmobi", "onAdClick n2"), rec.calls);
        // Four Inmobi reports are awaited, in the order they arrived.
        assertEquals(List.of("43", "44", "45", "46"), server.events("Inmobi", 4));
    }

    @Test
    public void splashShowsDownloadedImageAndClosesAfterFiveSeconds() {
        InmobiSplash splash = new InmobiSplash();
        splash.preload(activity, "acct", "789", "", "s1", rec);
        // The splash is not ready at once: it stays at status 1 until its image is downloaded.
        assertEquals(1, splash.getStatusCode("s1"));
        until(() -> splash.getStatusCode("s1") == 2);
        splash.show(activity, "789", "s1");
        until(() -> rec.calls.size() == 1);
        // The downloaded image sits in an ImageView, the first child of the overlay root.
        ImageView image = (ImageView) ((ViewGroup) overlays(activity).get(0)).getChildAt(0);
        assertNotNull(image.getDrawable());
        image.performClick();
        // Advancing the main looper's clock by five seconds fires the splash's timed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(overlays(activity).isEmpty());
        // Lifecycle calls after the close add no listener calls, as the expected list below shows.
        splash.onPause();
        splash.onResume();
        splash.onDestory();
        assertEquals(List.of("onAdShow s1 Inmobi", "onAdClick s1", "onAdClose s1"), rec.calls);
        assertEquals(List.of("33", "34", "35", "16", "36", "37"), server.events("Inmobi", 6));
    }

    @Test
    public void splashDestroyedWhileImageDownloadsDoesNotCrash() {
        InmobiSplash splash = new InmobiSplash();
        splash.preload(activity, "acct", "789", "", "s1", rec);
        // The splash is destroyed right after preload, while the image download is still running.
        splash.onDestory();
        // The two reports posted before the destroy still arrive.
        assertEquals(List.of("33", "34"), server.events("Inmobi", 2));
        // Running what is queued on the main looper must neither crash nor call the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rec.calls.isEmpty());
    }
}

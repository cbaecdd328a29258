/*
 * Robolectric tests of the GDT adapters, run against the local ReportServer that
 * NetworkTestSupport sets up anew for each test with a fresh activity and CallRecorder. Each test
 * preloads an adapter and waits with until for the status it expects. It then shows the ad and
 * taps the views tagged "ad" and "close", or the YS card's views found by id. Finally it checks
 * the listener calls in rec and the ordered event types the adapter posted under its platform
 * name.
 */
package com.valretix.aggregationad.platform;

import static com.valretix.aggregationad.ReportServer.find;
import static com.valretix.aggregationad.ReportServer.overlays;
import static com.valretix.aggregationad.ReportServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.e.ads.nativ.NativeAD;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.ReportServer;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.nativead.NativeCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GdtAdaptersTest extends NetworkTestSupport {

    @Before
    public void imageHost() {
        // The server binds a free port for each test, so the image host is set again before every
        // test; the native SDK class then fetches its images from the server, which answers with
        // bodies[path] or its small PNG.
        NativeAD.IMAGE_HOST = server.url("");
    }

    @Test
    public void interstitialLoadsShowsClicksCloses() {
        GDTInterstitial ad = new GDTInterstitial();
        // Arguments are the activity, an app id, the position id, an empty third id, and the block
        // id b1 that the listener calls and reports carry.
        ad.preload(activity, "app", "pos", "", "b1", rec);
        // Right after preload the status is 1; the load finishes later, so the next line runs the
        // main looper until it reads 2, the ready status.
        assertEquals(1, ad.getStatusCode("b1"));
        until(() -> ad.getStatusCode("b1") == 2);
        ad.show(activity, "pos", "b1");
        // Showing moves the status to 3.
        assertEquals(3, ad.getStatusCode("b1"));
        // find searches the overlay windows and the activity's own decor view for the tag.
        find(activity, "ad").performClick();
        find(activity, "close").performClick();
        // The close tap removes the ad view, so no window holds the tag any more.
        assertNull(find(activity, "ad"));
        assertEquals(List.of("onCacheReady b1", "onAdShow b1 GDT", "onAdClick b1", "onAdClose b1"), rec.calls);
        // events waits until six GDT reports have been posted and keeps them in arrival order, so
        // the order is part of the check.
        assertEquals(List.of("14", "13", "16", "8", "10", "9"), server.events("GDT", 6));
        // The first report recorded holds the block id and adType 1.
        assertEquals("b1", server.reports.get(0).get("blockId"));
        assertEquals("1", server.reports.get(0).get("adType"));
    }

    @Test
    public void emptyIdFailsAndNothingShowsBeforeReady() {
        GDTInterstitial interstitial = new GDTInterstitial();
        // A show before any preload must put nothing on screen and call nothing.
        interstitial.show(activity, "", "b1");
        // An empty position id makes each of the three preloads fail.
        interstitial.preload(activity, "app", "", "", "b1", rec);
        GDTNative nativeAd = new GDTNative();
        nativeAd.preload(activity, "app", "", "", "n1", rec);
        GDTSplash splash = new GDTSplash();
        splash.preload(activity, "app", "", "", "s1", rec);
        splash.show(activity, "", "s1");
        // The failure callbacks come asynchronously; exactly three are awaited, one per adapter.
        until(() -> rec.calls.size() == 3);
        // A show after the failed load still puts nothing on screen.
        interstitial.show(activity, "", "b1");
        // Both failed adapters read status 4.
        assertEquals(4, interstitial.getStatusCode("b1"));
        assertEquals(4, nativeAd.getStatusCode("n1"));
        assertNull(find(activity, "ad"));
        // The splash's show added no overlay window either.
        assertTrue(overlays(activity).isEmpty());
        assertEquals(List.of("onAdFailed b1", "onAdFailed n1", "onAdFailed s1"), rec.calls);
    }

    @Test
    public void splashShowsInOverlayUntilDismissed() {
        GDTSplash splash = new GDTSplash();
        splash.preload(activity, "app", "pos", "", "s1", rec);
        // Unlike the interstitial, the splash reads 2 at once after preload, with no wait.
        assertEquals(2, splash.getStatusCode("s1"));
        splash.show(activity, "pos", "s1");
        // onAdShow arrives asynchronously, so the looper runs until the one call is recorded.
        until(() -> rec.calls.size() == 1);
        assertEquals(1, overlays(activity).size());
        // The tap on the splash adds no listener call; the expected list below holds only the show
        // and the close.
        find(activity, "ad").performClick();
        find(activity, "close").performClick();
        // Closing removes the single overlay window.
        assertTrue(overlays(activity).isEmpty());
        assertEquals(List.of("onAdShow s1 GDT", "onAdClose s1"), rec.calls);
        assertEquals(List.of("33", "16", "35", "36", "37"), server.events("GDT", 5));
    }

    @Test
    public void nativeBeanFromCacheShowsAndClicks() {
        GDTNative ad = new GDTNative();
        ad.preload(activity, "app", "pos", "", "n1", rec);
        until(() -> ad.getStatusCode("n1") == 2);
        // The loaded ad is kept as a bean in the NativeCacheManager singleton under its block id.
        NativeAdBean bean = NativeCacheManager.getInstance().getNativeBean("n1");
        assertEquals("GDT", bean.platformName);
        assertEquals("GDT title", bean.title);
        assertEquals("GDT text", bean.desc);
        // imageUrl is a local file path to the downloaded image, whose length matches the PNG the
        // server sent.
        assertTrue(new File(bean.imageUrl).length() == ReportServer.PNG.length);
        View view = new View(activity);
        ad.show(activity, "pos", bean, view);
        // The click on the bound plain View reaches the listener as onAdClick; unbinding adds no
        // listener call.
        ad.click(view, bean);
        ad.unbindView(view, bean);
        assertEquals(List.of("onCacheReady n1", "onAdShow n1 GDT", "onAdClick n1"), rec.calls);
        assertEquals(List.of("43", "44", "45", "46"), server.events("GDT", 4));
    }

    @Test
    public void ysInterstitialDrawsItsOwnCardFromDownloadedImages() throws Exception {
        // createTempFile followed by delete yields a unique path that does not exist yet; with a
        // trailing slash it becomes the picture root the YS adapter saves images under.
        File dir = File.createTempFile("ysimg", "");
        dir.delete();
        AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH = dir.getPath() + "/";
        GDTYSInterstitial ad = new GDTYSInterstitial();
        ad.preload(activity, "app", "pos", "", "y1", rec);
        until(() -> ad.getStatusCode("y1") == 2);
        // The downloaded image is saved as gdt_image under that root.
        assertTrue(new File(dir, "gdt_image").exists());
        ad.show(activity, "pos", "y1");
        assertEquals(3, ad.getStatusCode("y1"));
        assertEquals(List.of("onAdShow y1 GDT_YS"), rec.calls);
        ViewGroup root = (ViewGroup) overlays(activity).get(0);
        // The views with ids 5 and 4 both got drawables from the downloaded images.
        assertNotNull(((ImageView) root.findViewById(5)).getDrawable());
        assertNotNull(((ImageView) root.findViewById(4)).getDrawable()); // the close button
        // The card is the root's second child; each of its two taps reaches the listener as
        // onAdClick.
        View card = root.getChildAt(1);
        card.performClick();
        card.performClick();
        // The close button with id 4 removes the overlay window.
        root.findViewById(4).performClick();
        assertTrue(overlays(activity).isEmpty());
        assertEquals(List.of("onAdShow y1 GDT_YS", "onAdClick y1", "onAdClick y1", "onAdClose y1"), rec.calls);
        // The YS adapter posts its reports under the platform name GDT_YS and in a different order
        // from GDTInterstitial's.
        assertEquals(List.of("14", "13", "8", "16", "10", "9"), server.events("GDT_YS", 6));
    }
}

/*
 * Drives the video, interstitial, splash and native Adview adapters through preload, show and user
 * actions, using the activity, recorder rec and local server inherited from NetworkTestSupport.
 * Each test checks the status code (1 after preload, 2 loaded, 3 shown, 4 failed), the callbacks
 * in rec.calls and the ordered event types the server received. Views are located by their ad and
 * close tags.
 */
package com.valretix.aggregationad.platform;

import static com.valretix.aggregationad.ReportServer.find;
import static com.valretix.aggregationad.ReportServer.overlays;
import static com.valretix.aggregationad.ReportServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.adnative.AdViewNative;
import com.kuaiyou.interfaces.NativeAdCallBack;
import com.valretix.aggregationad.ReportServer;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.nativead.NativeCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdviewAdaptersTest extends NetworkTestSupport {

    @Before
    public void imageHost() {
        // Points AdViewNative.IMAGE_HOST at the local server, which answers each GET not naming
        // missing with a stored body or a small PNG.
        AdViewNative.IMAGE_HOST = server.url("");
    }

    @Test
    public void videoLoadsPlaysAndFinishes() {
        AdviewVideo video = new AdviewVideo();
        // Video preload takes no block id, so the ready callback carries null, while later
        // callbacks carry the v1 passed to show.
        video.preload(activity, "key", "pos", "", rec);
        assertEquals(1, video.getStatusCode());
        until(() -> video.getStatusCode() == 2);
        video.show(activity, "pos", "v1");
        assertEquals(3, video.getStatusCode());
        // Clicking close both removes the ad view and ends playback, reported as finished with
        // reward true.
        find(activity, "close").performClick();
        assertNull(find(activity, "ad"));
        assertEquals(List.of("onVideoReady null", "onVideoStarted v1 Adview", "onVideoFinished v1 true"), rec.calls);
        assertEquals(List.of("6", "7", "16", "1", "3", "2"), server.events("Adview", 6));
    }

    @Test
    public void interstitialLoadsShowsClicksCloses() {
        AdviewInterstitial ad = new AdviewInterstitial();
        ad.preload(activity, "key", "pos", "", "i1", rec);
        assertEquals(1, ad.getStatusCode("i1"));
        // Loading completes asynchronously, so the status is polled until it reaches 2 before
        // show.
        until(() -> ad.getStatusCode("i1") == 2);
        ad.show(activity, "pos", "i1");
        assertEquals(3, ad.getStatusCode("i1"));
        find(activity, "ad").performClick();
        find(activity, "close").performClick();
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(List.of("onCacheReady i1", "onAdShow i1 Adview", "onAdClick i1", "onAdClose i1"), rec.calls);
        assertEquals(List.of("14", "13", "16", "8", "10", "9"), server.events("Adview", 6));
    }

    @Test
    public void splashShowsOnReceiveAndClosesByUser() {
        AdviewSplash splash = new AdviewSplash();
        splash.preload(activity, "key", "pos", "", "s1", rec);
        // Unlike the other formats, splash reports 2 straight after preload. onAdShow arrives
        // asynchronously after show, hence the wait for one recorded call.
        assertEquals(2, splash.getStatusCode("s1"));
        splash.show(activity, "pos", "s1");
        until(() -> rec.calls.size() == 1);
        find(activity, "ad").performClick();
        find(activity, "close").performClick();
        // Closing removes the splash overlay window; the click itself produces reports but no
        // listener callback.
        assertTrue(overlays(activity).isEmpty());
        assertEquals(List.of("onAdShow s1 Adview", "onAdClose s1"), rec.calls);
        assertEquals(List.of("33", "16", "34", "35", "36", "37"), server.events("Adview", 6));
    }

    @Test
    public void nativeBeanFromCacheShowsAndClicks() {
        AdviewNative ad = new AdviewNative();
        ad.preload(activity, "key", "pos", "", "n3", rec);
        until(() -> ad.getStatusCode("n3") == 2);
        NativeAdBean bean = NativeCacheManager.getInstance().getNativeBean("n3");
        assertEquals("Adview title", bean.title);
        assertEquals("adview-1", bean.adId);
        View view = new View(activity);
        ad.show(activity, "pos", bean, view);
        // Click and unbind add reports, but apart from show's onAdShow they call no listener
        // method.
        ad.click(view, bean);
        ad.unbindView(view, bean);
        assertEquals(List.of("onAdShow n3 Adview"), rec.calls);
        assertEquals(List.of("43", "44", "45", "46"), server.events("Adview", 4));
    }

    /** The SDK answers the first request with an empty list: the request failed. */
    @Test
    public void nativeEmptyFirstResponseFails() throws Exception {
        AdviewNative ad = new AdviewNative();
        ad.preload(activity, "key", "pos", "", "n3", rec);
        // Reflection reaches the SDK object held by the adapter and its private callback, so a
        // response can be fed to it directly.
        Field sdk = AdviewNative.class.getDeclaredField("adViewNative");
        sdk.setAccessible(true);
        Field callBack = AdViewNative.class.getDeclaredField("callBack");
        callBack.setAccessible(true);
        ((NativeAdCallBack) callBack.get(sdk.get(ad))).onNativeAdReceived(Collections.emptyList());
        // The status is already 4 with no waiting, so an empty first list is handled synchronously
        // as a failure.
        assertEquals(4, ad.getStatusCode("n3"));
    }

    @Test
    public void emptyIdFailsAndNothingShowsBeforeReady() {
        AdviewVideo video = new AdviewVideo();
        // An empty position id fails the video, interstitial and native preloads; splash is failed
        // by an empty key instead.
        video.preload(activity, "key", "", "", rec);
        AdviewInterstitial interstitial = new AdviewInterstitial();
        interstitial.preload(activity, "key", "", "", "i1", rec);
        AdviewSplash splash = new AdviewSplash();
        splash.preload(activity, "", "pos", "", "s1", rec);
        splash.show(activity, "pos", "s1");
        AdviewNative nativeAd = new AdviewNative();
        nativeAd.preload(activity, "key", "", "", "n3", rec);
        // Runs pending main-looper tasks so failure callbacks posted there are recorded before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        video.show(activity, "", "v1");
        interstitial.show(activity, "", "i1");
        assertNull(find(activity, "ad"));
        assertTrue(overlays(activity).isEmpty());
        assertEquals(4, video.getStatusCode());
        assertEquals(4, interstitial.getStatusCode("i1"));
        assertEquals(4, nativeAd.getStatusCode("n3"));
        // The native failure sets status 4 but calls no listener method, so only three failures
        // are recorded.
        assertEquals(List.of("onVideoFailed null", "onAdFailed i1", "onAdFailed s1"), rec.calls);
    }
}

package com.valretix.aggregationad.platform;

import static com.valretix.aggregationad.ReportServer.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.valretix.aggregationad.CallRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The network interstitials: preload, ready (2), show, click, close, and their reports. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInterstitialTest extends NetworkTestSupport {

    /** Preloads, shows, clicks and closes the ad; returns the listener calls. */
    private String run(BasePlatform ad) throws Exception {
        ad.preload(activity, "key1", "block1", "secret1", "ob1", rec);
        idle();
        assertEquals(2, ad.getStatusCode("ob1"));
        ad.show(activity, "block1", "ob1");
        idle();
        assertEquals(3, ad.getStatusCode("ob1"));
        clickAndClose();
        return calls();
    }

    @Test
    public void facebook() throws Exception {
        assertEquals("onCacheReady ob1,onAdShow ob1 Facebook,onAdClick ob1,onAdClose ob1", run(new FacebookInterstitial()));
        assertEquals("14,13,16,8,10,9", events("Facebook", 6));
    }

    @Test
    public void mobvista() throws Exception {
        assertEquals("onCacheReady ob1,onAdShow ob1 Mobvista,onAdClick ob1,onAdClose ob1", run(new MobvistaInterstitial()));
        assertEquals("6,13,16,8,10,9", events("Mobvista", 6));
    }

    @Test
    public void uniplay() throws Exception {
        assertEquals("onCacheReady ,onAdShow ob1 Uniplay,onAdClick ob1,onAdClose ob1", run(new UniplayInterstitial()));
        assertEquals("14,13,16,8,10,9", events("Uniplay", 6));
    }

    @Test
    public void yumi() throws Exception {
        assertEquals("onCacheReady ob1,onAdShow ob1 Yumi,onAdClick ob1,onAdClose ob1", run(new YumiInterstitial()));
        assertEquals("14,13,16,8,10,9,14", events("Yumi", 7));
    }

    @Test
    public void dianview() throws Exception {
        assertEquals("onAdShow ob1 Dianview,onAdClick ob1,onAdClose ob1", run(new DianviewInterstitial()));
        // onAdReady sets the cache flag before the poll, so the poll posts no 13.
        assertEquals("14,16,8,10,9", events("Dianview", 5));
        // The load report, sent before any show, carries the block id given to preload too.
        server.reports.forEach(r -> assertEquals(r.get("eventType"), "ob1", r.get("blockId")));
    }

    /** A later preload's activity and listener hear the ad's callbacks. */
    @Test
    public void facebookCallsTheLatestPreload() throws Exception {
        FacebookInterstitial ad = new FacebookInterstitial();
        ad.preload(Robolectric.buildActivity(Activity.class).setup().get(), "key1", "block1", "secret1", "ob1", new CallRecorder());
        idle();
        assertEquals("onAdShow ob1 Facebook,onAdClick ob1,onAdClose ob1", run(ad));
    }

    /** An empty id fails through the SDK's error callback (or the adapter's own check); nothing shows before ready. */
    @Test
    public void emptyIdFailsAndShowBeforeReadyShowsNothing() throws Exception {
        BasePlatform[] ads = {new FacebookInterstitial(), new MobvistaInterstitial(), new UniplayInterstitial(),
                new YumiInterstitial(), new DianviewInterstitial()};
        String[] expected = {"4 onAdFailed ob1", "0 onAdFailed ob1", "4 ", "4 onAdFailed ob1", "0 "};
        for (int i = 0; i < ads.length; i++) {
            rec.calls.clear();
            ads[i].preload(activity, "", "", "", "ob1", rec);
            idle();
            ads[i].show(activity, "", "ob1");
            idle();
            assertEquals(ads[i].getClass().getSimpleName(), expected[i], ads[i].getStatusCode("ob1") + " " + calls());
            assertNull(find(activity, "ad"));
        }
    }
}

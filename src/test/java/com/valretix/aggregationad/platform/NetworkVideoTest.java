/*
 * Robolectric tests of the video adapters of many networks, driven through NetworkTestSupport
 * against the local ReportServer. run preloads a VideoBasePlatform, polls getStatusCode once and
 * checks that it reads 2. It then shows the video under block id ob1 and taps the ad and close
 * views. Each test compares the joined listener calls and the ordered event types reported for the
 * platform name. Other tests cover a video shown twice on one adapter, a refused DianView init, a
 * Domob video shown from its ready callback, videos closed before their end, and preloads with
 * empty ids.
 */
package com.valretix.aggregationad.platform;

import static com.valretix.aggregationad.ReportServer.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dianjoy.video.DianViewVideo;
import com.kuaiyou.video.AdViewVideoInterface;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.valretix.aggregationad.CallRecorder;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The network videos: preload, ready (2), show, click, close, and their reports. */
@RunWith(RobolectricTestRunner.class)
public class NetworkVideoTest extends NetworkTestSupport {

    /** Preloads, polls until ready, shows, clicks and closes the video; returns the listener calls. */
    private String run(VideoBasePlatform video) throws Exception {
        // Video preload takes no block id, so callbacks before show carry an empty or null id, as
        // the expected strings show.
        video.preload(activity, "key1", "block1", "secret1", rec);
        idle();
        // A first poll whose result is dropped; the idle after it lets any work the poll queues
        // finish before the status is checked.
        video.getStatusCode();
        idle();
        assertEquals(2, video.getStatusCode());
        // The block id ob1 first appears here, in show.
        video.show(activity, "block1", "ob1");
        idle();
        // clickAndClose fails if no view tagged ad is on screen.
        clickAndClose();
        return calls();
    }

    @Test
    public void mobvista() throws Exception {
        // Mobvista signals ready with an empty id and records the click; the finish flag is true
        // after a full play.
        assertEquals("onVideoReady ,onVideoStarted ob1 Mobvista,onVideoClick ob1,onVideoFinished ob1 true", run(new MobvistaVideo()));
        assertEquals("6,7,16,1,4,2,3", events("Mobvista", 7));
    }

    @Test
    public void uniplay() throws Exception {
        // Uniplay records no onVideoClick, although clickAndClose taps the ad.
        assertEquals("onVideoReady ,onVideoStarted ob1 Uniplay,onVideoFinished ob1 true", run(new UniplayVideo()));
        assertEquals("6,7,16,1,2,3", events("Uniplay", 6));
    }

    @Test
    public void yumi() throws Exception {
        YumiVideo video = new YumiVideo();
        // Yumi sends no onVideoReady but gives a reward call before the finish.
        assertEquals("onVideoStarted ob1 Yumi,onVideoClick ob1,onVideoReward ob1,onVideoFinished ob1 true", run(video));
        // The SDK prepares the next video after a close: preloading again reaches 2 and shows it.
        rec.calls.clear();
        // The same adapter instance runs again after its close.
        assertEquals("onVideoStarted ob1 Yumi,onVideoClick ob1,onVideoReward ob1,onVideoFinished ob1 true", run(video));
        // Both runs post the same seven events, fourteen in all.
        assertEquals("6,7,16,1,4,2,3,6,7,16,1,4,2,3", events("Yumi", 14));
    }

    @Test
    public void dianview() throws Exception {
        // Dianview sends neither a ready call nor a click call.
        assertEquals("onVideoStarted ob1 Dianview,onVideoFinished ob1 true", run(new DianviewVideo()));
        assertEquals("6,7,16,1,2,3", events("Dianview", 6));
    }

    /** An init the server refuses, or answers empty, fails the load; the next preload inits again. */
    @Test
    public void dianviewFailedInitFailsAndRetries() throws Exception {
        DianviewVideo video = new DianviewVideo();
        // The try/finally restores the working init answer in the static field, so a failed
        // assertion here leaves no refused init behind for later tests.
        try {
            // Two refused answers are tried: a JSON status of 0 and an empty body.
            for (String response : new String[] {"{\"status\":0}", ""}) {
                DianViewVideo.INIT_RESPONSE = response;
                video.preload(activity, "key1", "block1", "secret1", rec);
                idle();
                // Each bad init ends the load at status 4.
                assertEquals(4, video.getStatusCode());
            }
        } finally {
            DianViewVideo.INIT_RESPONSE = "{\"status\":1}";
        }
        // Each failure calls onVideoFailed with an empty id, since preload has none.
        assertEquals("onVideoFailed ,onVideoFailed ", calls());
        rec.calls.clear();
        // With the init answer restored, the same instance inits again and plays.
        assertEquals("onVideoStarted ob1 Dianview,onVideoFinished ob1 true", run(video));
    }

    @Test
    public void domob() throws Exception {
        DomobVideo video = new DomobVideo();
        // Domob signals ready with a null id.
        assertEquals("onVideoReady null,onVideoStarted ob1 Domob,onVideoFinished ob1 true", run(video));
        // onDestroy after a finished video; the adapter is preloaded again below.
        video.onDestroy();
        assertEquals("6,7,16,1,2,3", events("Domob", 6));
        // Preloaded again after the destroy, the video plays when the caller shows it on ready.
        CallRecorder showOnReady = new CallRecorder() {
            @Override
            public void onVideoReady(Activity a, String id) {
                super.onVideoReady(a, id);
                video.show(a, "block1", "ob2");
            }
        };
        // There is no status poll here: the ready callback itself triggers the show while idle
        // runs.
        video.preload(activity, "key1", "block1", "secret1", showOnReady);
        idle();
        clickAndClose();
        video.onDestroy();
        // Ready still carries ob1, the block id of the earlier show, while start and finish carry
        // ob2.
        assertEquals("onVideoReady ob1,onVideoStarted ob2 Domob,onVideoFinished ob2 true", String.join(",", showOnReady.calls));
    }

    @Test
    public void lmjoy() throws Exception {
        // The SDK has no start callback: the adapter reports the start when the video plays to its end.
        assertEquals("onVideoClick ob1,onVideoStarted ob1 Lmjoy,onVideoFinished ob1 true", run(new LmJoyVideo()));
        // Lmjoy posts six reports in its own order.
        assertEquals("6,16,1,4,3,2", events("Lmjoy", 6));
    }

    @Test
    public void oneway() throws Exception {
        OnewayVideo video = new OnewayVideo();
        // Oneway readies the next video after the close, so a second onVideoReady with ob1 ends
        // the list.
        assertEquals("onVideoReady null,onVideoStarted ob1 Oneway,onVideoFinished ob1 true,onVideoReady ob1", run(video));
        // The SDK readies the next video after a close: preloading again reaches 2 and shows it.
        rec.calls.clear();
        // On the second run no null-id ready comes before the start: the video readied after the
        // first close is the one shown.
        assertEquals("onVideoStarted ob1 Oneway,onVideoFinished ob1 true,onVideoReady ob1", run(video));
        // Thirteen events in all: the first run's seven, then six from the second run.
        assertEquals("6,7,16,1,2,3,7,6,16,1,2,3,7", events("Oneway", 13));
    }

    @Test
    public void pingcoo() throws Exception {
        // PingCoo gives a reward call and sends no ready call.
        assertEquals("onVideoStarted ob1 Pingcoo,onVideoReward ob1,onVideoFinished ob1 true", run(new PingCooVideo()));
        // After the video the adapter asks for the next one, which is cached again.
        assertEquals("6,7,16,1,2,3,7", events("Pingcoo", 7));
    }

    @Test
    public void tapjoy() throws Exception {
        // Tapjoy signals ready with a null id and records no click.
        assertEquals("onVideoReady null,onVideoStarted ob1 Tapjoy,onVideoFinished ob1 true", run(new TapjoyVideo()));
        assertEquals("6,6,7,1,3,2", events("Tapjoy", 6));
    }

    /** Closed before the end, the video gives no reward. */
    @Test
    public void closedBeforeTheEndGivesNoReward() throws Exception {
        // Three adapters are started and left playing; no close is tapped.
        TapjoyVideo tapjoy = new TapjoyVideo();
        YumiVideo yumi = new YumiVideo();
        AdviewVideo adview = new AdviewVideo();
        for (VideoBasePlatform video : new VideoBasePlatform[] {tapjoy, yumi, adview}) {
            video.preload(activity, "key1", "block1", "secret1", rec);
            idle();
            video.getStatusCode();
            idle();
            video.show(activity, "block1", "ob1");
            idle();
        }
        // The SDKs' own close callbacks are reached by reflection through private fields and fired
        // before the videos end.
        Object placement = field(tapjoy, "directPlayPlacement");
        ((TJPlacementListener) field(placement, "mListener")).onContentDismiss((TJPlacement) placement);
        ((IYumiMediaListener) field(yumi, "mYumiMediaListenerImpl")).onMediaClosed();
        ((AdViewVideoInterface) field(adview, "mAdViewListener")).onVideoClosed();
        // Adview adds only a null-id ready call before its close, and each of the three finishes
        // carries false.
        assertEquals("onVideoReady null,onVideoStarted ob1 Tapjoy,onVideoStarted ob1 Yumi,onVideoReady null,"
                + "onVideoFinished ob1 false,onVideoFinished ob1 false,onVideoFinished ob1 false", calls());
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass; setAccessible opens private fields.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** An empty id fails through the SDK's error callback (or the adapter's own check); nothing plays before ready. */
    @Test
    public void emptyIdFailsAndShowBeforeReadyPlaysNothing() throws Exception {
        DomobVideo domob = new DomobVideo();
        // Each expected entry is the adapter's final status, a space, then its joined calls.
        VideoBasePlatform[] videos = {new MobvistaVideo(), new UniplayVideo(), new YumiVideo(), new DianviewVideo(),
                domob, new LmJoyVideo(), new OnewayVideo(), new PingCooVideo(), new TapjoyVideo()};
        // For example, Tapjoy ends at 4 and calls onPlayFailed ob1 from show, while Uniplay ends
        // at 4 with no call at all.
        String[] expected = {"0 onVideoFailed ", "4 ", "1 ", "0 ", "1 onVideoFailed null", "1 ", "0 ", "4 ",
                "4 onPlayFailed ob1"};
        for (int i = 0; i < videos.length; i++) {
            // The calls are cleared for each adapter, so each entry holds only that adapter's
            // calls.
            rec.calls.clear();
            videos[i].preload(activity, "", "", "", rec);
            idle();
            videos[i].getStatusCode();
            idle();
            videos[i].show(activity, "", "ob1");
            idle();
            // The platform name labels a failing assertion.
            assertEquals(videos[i].getPlatformName(), expected[i], videos[i].getStatusCode() + " " + calls());
            assertNull(find(activity, "ad"));
        }
        // Domob is destroyed at the end, as in its own test.
        domob.onDestroy();
    }
}

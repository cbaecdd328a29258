package com.valretix.aggregationad.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valretix.aggregationad.listener.VideoEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdPlaceholder;

/** Job A3 for the network videos: preload, ready (2), show, click, close, and their reports. */
@RunWith(RobolectricTestRunner.class)
public class NetworkVideoTest extends NetworkTestSupport {

    /** Preloads, polls until ready, shows, clicks and closes the video; returns the listener calls. */
    private String run(VideoBasePlatform video) throws Exception {
        video.preload(activity, "key1", "block1", "secret1", recorder(VideoEventListener.class));
        idle();
        video.getStatusCode();
        idle();
        assertEquals(2, video.getStatusCode());
        video.show(activity, "block1", "ob1");
        idle();
        clickAndClose();
        return String.join(",", calls);
    }

    @Test
    public void mobvista() throws Exception {
        assertEquals("onVideoReady ,onVideoStarted ob1 Mobvista,onVideoClick ob1,onVideoFinished ob1 true", run(new MobvistaVideo()));
        assertEquals("6/,7/,16/ob1,1/ob1,4/ob1,2/ob1,3/ob1", reports("Mobvista", "0", 7));
    }

    @Test
    public void uniplay() throws Exception {
        assertEquals("onVideoReady ,onVideoStarted ob1 Uniplay,onVideoFinished ob1 true", run(new UniplayVideo()));
        assertEquals("6/,7/,16/ob1,1/ob1,2/ob1,3/ob1", reports("Uniplay", "0", 6));
    }

    @Test
    public void yumi() throws Exception {
        assertEquals("onVideoStarted ob1 Yumi,onVideoClick ob1,onVideoReward ob1,onVideoFinished ob1 true", run(new YumiVideo()));
        assertEquals("6/,7/,16/ob1,1/ob1,4/ob1,2/ob1,3/ob1", reports("Yumi", "0", 7));
    }

    @Test
    public void dianview() throws Exception {
        assertEquals("onVideoStarted ob1 Dianview,onVideoFinished ob1 true", run(new DianviewVideo()));
        assertEquals("6/,7/,16/ob1,1/ob1,2/ob1,3/ob1", reports("Dianview", "0", 6));
    }

    @Test
    public void domob() throws Exception {
        DomobVideo video = new DomobVideo();
        assertEquals("onVideoReady null,onVideoStarted ob1 Domob,onVideoFinished ob1 true", run(video));
        video.onDestroy();
        assertEquals("6/,7/,16/ob1,1/ob1,2/ob1,3/ob1", reports("Domob", "0", 6));
    }

    @Test
    public void lmjoy() throws Exception {
        // The SDK has no start callback: the adapter reports the start when the video plays to its end.
        assertEquals("onVideoClick ob1,onVideoStarted ob1 Lmjoy,onVideoFinished ob1 true", run(new LmJoyVideo()));
        assertEquals("6/,16/ob1,1/ob1,4/ob1,3/ob1,2/ob1", reports("Lmjoy", "0", 6));
    }

    @Test
    public void oneway() throws Exception {
        assertEquals("onVideoReady null,onVideoStarted ob1 Oneway,onVideoFinished ob1 true", run(new OnewayVideo()));
        assertEquals("6/,7/,16/ob1,1/ob1,2/ob1,3/ob1", reports("Oneway", "0", 6));
    }

    @Test
    public void pingcoo() throws Exception {
        assertEquals("onVideoStarted ob1 Pingcoo,onVideoReward ob1,onVideoFinished ob1 true", run(new PingCooVideo()));
        // After the video the adapter asks for the next one, which is cached again.
        assertEquals("6/,7/,16/ob1,1/ob1,2/ob1,3/ob1,7/ob1", reports("Pingcoo", "0", 7));
    }

    @Test
    public void tapjoy() throws Exception {
        assertEquals("onVideoReady null,onVideoStarted ob1 Tapjoy,onVideoFinished ob1 true", run(new TapjoyVideo()));
        assertEquals("6/,6/,7/,1/ob1,3/ob1,2/ob1", reports("Tapjoy", "0", 6));
    }

    /** An empty id fails through the SDK's error callback (or the adapter's own check); nothing plays before ready. */
    @Test
    public void emptyIdFailsAndShowBeforeReadyPlaysNothing() throws Exception {
        VideoBasePlatform[] videos = {new MobvistaVideo(), new UniplayVideo(), new YumiVideo(), new DianviewVideo(),
                new DomobVideo(), new LmJoyVideo(), new OnewayVideo(), new PingCooVideo(), new TapjoyVideo()};
        String[] expected = {"0 onVideoFailed ", "4 ", "1 ", "0 ", "1 onVideoFailed null", "1 ", "0 ", "4 ",
                "4 onPlayFailed ob1"};
        for (int i = 0; i < videos.length; i++) {
            calls.clear();
            videos[i].preload(activity, "", "", "", recorder(VideoEventListener.class));
            idle();
            videos[i].getStatusCode();
            idle();
            videos[i].show(activity, "", "ob1");
            idle();
            assertEquals(videos[i].getPlatformName(), expected[i], videos[i].getStatusCode() + " " + String.join(",", calls));
            assertNull(AdPlaceholder.shown);
            videos[i].onDestroy();
        }
    }
}

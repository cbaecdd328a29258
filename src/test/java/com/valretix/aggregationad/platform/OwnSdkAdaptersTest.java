/*
 * Tests the adapters for this maker's own ad SDKs by driving each one through the real SDK classes
 * against the shared test server, activity and callback recorder from NetworkTestSupport. Before
 * each test, the setup clears the SDK singletons and points every SDK host at that server. Each
 * test then serves a canned reply and calls preload. It polls the adapter's status code until the
 * ad is ready, calls show and clicks the SDK's own views. Finally it compares the recorder's
 * callbacks and the event codes the server recorded, both in order. Status codes go 1 while
 * loading, 2 when ready, 3 when showing and 4 on failure.
 */
package com.valretix.aggregationad.platform;

import static com.valretix.aggregationad.ReportServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dorrarex.SDK.log.report.http.HttpReportSender;
import com.valretix.aggregationad.CallRecorder;
import com.talvetro.ad.video.housead.HouseAdVideoActivity;
import com.talvetro.ad.video.housead.HouseAdVideoConfig;
import com.talvetro.ad.video.housead.HouseAdVideoSDK;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.ads.RewardedAdActivity;
import org.lorrilio.adcore.ads.internal.CrossIconView;
import org.lorrilio.adcore.utils.AdUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.InterstitialHouseAdSDK;
import talvetro.housead.InterstitialHouseAdSDKTest;

/**
 * The adapters of this maker's own SDKs, driven through the real SDK classes against one local
 * server that serves the SDKs' config, ad files and Lorrilio replies and records the reports.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnSdkAdaptersTest extends NetworkTestSupport {
    /**
     * Gives each test a fresh folder, which the setup uses as the house video download root, so
     * files saved in one test are not found by the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void pointTheSdksAtTheServer() throws Exception {
        // Clears the interstitial SDK's singletons so each test builds fresh SDK instances against
        // this test's server and its own recorder.
        InterstitialHouseAdSDKTest.resetSingletons();
        // Config and report hosts both point at the one server, so config requests are answered
        // and event reports land where server.events can read them.
        InterstitialHouseAdConfiguration.HOST = InterstitialHouseAdConfiguration.POST_HOST = server.url("");
        HouseAdVideoConfig.CONFIG_HOST = HouseAdVideoConfig.POST_HOST = server.url("");
        HouseAdVideoConfig.AD_VIDEO_ROOT_PATH = tmp.newFolder().getPath() + "/";
        // HouseAdVideoSDK keeps its instance in a private static field; nulling it by reflection
        // makes the video SDK start over with the hosts and folder set above.
        Field video = HouseAdVideoSDK.class.getDeclaredField("sInstance");
        video.setAccessible(true);
        video.set(null, null);
        // Sends the HTTP report sender's traffic to port 1 on loopback, away from the test server,
        // so those reports never mix into server.events.
        HttpReportSender.REPORT_HOST = "https://127.0.0.1:1/";
        // Lorrilio ad requests go to the server's "/ad" path, which lorrilio() fills.
        AdUtils.baseUrl = server.url("ad");
        // Mounted storage and the granted write permission let code that checks them go on to
        // store downloaded files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Like until, with the main looper's clock running (the Lorrilio views expose after a delay). */
    private static void advanceUntil(BooleanSupplier cond) {
        // Each check first advances the main looper by 200 ms of fake time, running any delayed
        // tasks that fall due. A condition that waits on a posted delay can therefore become true.
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return cond.getAsBoolean();
        });
    }

    private void serve(String path, String body) {
        // Every "H/" in the body becomes the server's base URL, so "H/img.png" turns into
        // server.url("") + "img.png". The UTF-8 bytes replace any reply stored earlier for the
        // same path.
        server.bodies.put(path, body.replace("H/", server.url("")).getBytes(StandardCharsets.UTF_8));
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, so a field inherited from a
        // superclass throws NoSuchFieldException here.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** A Lorrilio reply of one ad of the given slot type; "H/" stands for the server. */
    private void lorrilio(int slotType, String ad) {
        lorrilio(slotType, "", ad);
    }

    private void lorrilio(int slotType, String settings, String ad) {
        // The settings text is placed inside the braces as given. For example, lorrilio(5,
        // "\"isShowClose\":true", ad) yields "settings":{"isShowClose":true}, followed by a single
        // LORRILIO network whose ads array holds the ad.
        serve("/ad", "{\"code\":0,\"slot_type\":" + slotType + ",\"settings\":{" + settings + "},\"ad_networks\":[{\"adapter\":"
                + "\"LORRILIO\",\"data\":{\"ads\":[" + ad + "]}}]}");
    }

    /**
     * One image ad with a landing page, used both as the interstitial (slot type 2) and as the
     * splash (slot type 3).
     */
    private static final String IMAGE_AD = "{\"type\":\"image\",\"image_url\":\"H/img.png\",\"action_type\":1,\"action_url\":\"H/lp\"}";

    @Test
    public void houseAdInterstitialLoadsShowsClicksCloses() throws Exception {
        serve("/api/adconfig/getAdList", "{\"data\":{\"list\":[{\"requestId\":\"r1\",\"adId\":\"11\",\"originalityId\":\"o1\","
                + "\"adUnitId\":\"u1\",\"adType\":\"2\",\"jumpType\":\"2\",\"imgUrl\":\"H/img/a.png\",\"targetUrl\":\"H/land\","
                + "\"packageName\":\"com.demo\",\"adName\":\"Demo\",\"closeButtonDelayShow\":\"0\"}]}}");
        HouseAdInterstitial ad = new HouseAdInterstitial();
        // This show comes before any preload and must record nothing, which the final callback
        // list confirms by starting with onCacheReady.
        ad.show(activity, "block", "b1");
        ad.preload(activity, "key", "block", "", "b1", rec);
        // Status 1 is set inside preload itself, before the config reply arrives.
        assertEquals(1, ad.getStatusCode("b1"));
        until(() -> ad.getStatusCode("b1") == 2);
        ad.show(activity, "block", "b1");
        until(() -> ad.getStatusCode("b1") == 3);
        // The SDK's interstitial view and its image are private, so reflection reaches the image
        // and clicks it as a user would.
        Object view = field(InterstitialHouseAdSDK.getInstance(), "houseAdInterstitialView");
        ((View) field(view, "_houseAdImageView")).performClick();
        // The close, the click and the next preload's ready arrive asynchronously, so the test
        // waits for all five callbacks before comparing.
        until(() -> rec.calls.size() == 5);
        // The SDK closes the ad before it hands on the click, then preloads the next one.
        assertEquals(List.of("onCacheReady b1", "onAdShow b1 Valretix", "onAdClose b1", "onAdClick b1", "onCacheReady b1"), rec.calls);
        // Compares, in order, the event codes the server recorded for the Valretix adapter.
        assertEquals(List.of("14", "13", "16", "8", "9", "10", "13"), server.events("Valretix", 7));
    }

    @Test
    public void houseAdVideoLoadsPlaysRewardsAndCloses() throws Exception {
        serve("/api/adconfig/getAdList", "{\"data\":{\"list\":[{\"requestId\":\"r1\",\"adId\":\"7\",\"originalityId\":\"o1\","
                + "\"adUnitId\":\"u1\",\"adName\":\"Demo\",\"jumpType\":2,\"targetUrl\":\"H/land\",\"packageName\":\"com.demo\","
                + "\"videoUrl\":\"H/v.mp4\",\"closeButton\":\"0\",\"downloadButton\":\"0\"}]}}");
        HouseAdVideo ad = new HouseAdVideo();
        ad.preload(activity, "key", "block", "", rec);
        until(() -> ad.getStatusCode() == 2);
        // The house video plays in its own activity; show only starts it, so the test builds that
        // activity from the started intent.
        ad.show(activity, "block", "v1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HouseAdVideoActivity.class.getName(), started.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(HouseAdVideoActivity.class, started).setup().get();
        VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
        // Robolectric's VideoView does not play, so the test gives it a 1000 ms duration and fires
        // the prepared listener by hand to start playback.
        shadowOf(video).setDuration(1000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        until(() -> rec.calls.contains("onVideoReward v1"));
        player.findViewById(android.R.id.button1).performClick();
        until(() -> rec.calls.size() == 5);
        // The ready callback carries null because preload has no show id yet.
        assertEquals(List.of("onVideoReady null", "onVideoStarted v1 Valretix", "onVideoReward v1", "onVideoClick v1",
                "onVideoFinished v1 true"), rec.calls);
        assertEquals(List.of("6", "7", "16", "1", "4", "2", "3"), server.events("Valretix", 7));
    }

    @Test
    public void dorraRexVideoPreloadsPlaysClicksAndFinishes() {
        DorraRexVideo ad = new DorraRexVideo();
        ad.preload(activity, "app", "blk", "secret", rec);
        until(() -> ad.getStatusCode() == 2);
        ad.show(activity, "blk", "d1");
        // Status 3 is already set when show returns, with no waiting.
        assertEquals(3, ad.getStatusCode());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup placeholder = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        placeholder.performClick();
        placeholder.getChildAt(0).performClick();
        ad.onDestroy();
        assertEquals(List.of("onVideoReady null", "onVideoStarted d1 DorraRex", "onVideoClick d1", "onVideoFinished d1 true"), rec.calls);
        assertEquals(List.of("6", "7", "16", "1", "4", "3", "2"), server.events("DorraRex", 7));
        // Preloaded again after the destroy, the adapter hears the SDK again.
        ad.preload(activity, "app", "blk", "secret", rec);
        // No wait and no ready callback come between this preload and show, yet show plays at
        // once.
        ad.show(activity, "blk", "d2");
        ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0).performClick();
        ad.onDestroy();
        // Only the callbacks after the first round's four are checked.
        assertEquals(List.of("onVideoStarted d2 DorraRex", "onVideoFinished d2 true"), rec.calls.subList(4, rec.calls.size()));
    }

    @Test
    public void dorraRexSplashShowsClicksCloses() {
        DorraRexSplash ad = new DorraRexSplash();
        ad.preload(activity, "app", "blk", "secret", "s1", rec);
        assertEquals(2, ad.getStatusCode("s1"));
        ad.show(activity, "blk", "s1");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup placeholder = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        placeholder.performClick();
        placeholder.getChildAt(0).performClick();
        assertEquals(List.of("onAdShow s1 DorraRex", "onAdClick s1", "onAdClose s1"), rec.calls);
        assertEquals(List.of("33", "16", "35", "36", "37"), server.events("DorraRex", 5));
    }

    @Test
    public void innotechInterstitialLoadsShowsClicksCloses() throws Exception {
        lorrilio(2, IMAGE_AD);
        InnotechInterstitial ad = new InnotechInterstitial();
        ad.preload(activity, "app", "i1", "", "b1", rec);
        assertEquals(1, ad.getStatusCode("b1"));
        // Once preload returns status 1, the ready state arrives asynchronously.
        until(() -> ad.getStatusCode("b1") == 2);
        ad.show(activity, "i1", "b1");
        // The Lorrilio views expose only after a delay, so the looper clock must run.
        advanceUntil(() -> ad.getStatusCode("b1") == 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The close control carries the tag "lorrilio"; the clickable ad is its previous sibling
        // in the same card.
        View close = dialog.getWindow().getDecorView().findViewWithTag("lorrilio");
        ViewGroup card = (ViewGroup) close.getParent();
        card.getChildAt(card.indexOfChild(close) - 1).performClick();
        close.performClick();
        assertEquals(List.of("onCacheReady b1", "onAdShow b1 Innotech", "onAdClick b1", "onAdClose b1"), rec.calls);
        assertEquals(List.of("14", "13", "16", "8", "10", "9"), server.events("Innotech", 6));
        // Preloaded from another activity with another block id, the ad loads for that activity.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        List<Activity> ready = new ArrayList<>();
        // The ready callback must name the activity given to this preload, not the one from the
        // first preload.
        ad.preload(other, "app", "i2", "", "b2", new CallRecorder() {
            @Override
            public void onCacheReady(Activity a, String id) {
                ready.add(a);
            }
        });
        until(() -> !ready.isEmpty());
        assertEquals(List.of(other), ready);
    }

    @Test
    public void innotechSplashShowsClicksSkipsAndLeavesTheActivity() {
        lorrilio(3, IMAGE_AD);
        ActivityController<Activity> focused = Robolectric.buildActivity(Activity.class).setup();
        // Only after this focus change does the splash become visible and count as shown.
        focused.windowFocusChanged(true); // the splash view is exposed only in a focused activity
        Activity activity = focused.get();
        InnotechSplash ad = new InnotechSplash();
        ad.preload(activity, "app", "s1", "", "b1", rec);
        assertEquals(2, ad.getStatusCode("b1"));
        ad.show(activity, "s1", "b1");
        ArrayList<View> skip = new ArrayList<>();
        advanceUntil(() -> {
            // findViewsWithText appends to the list on each poll; only the first match is used.
            activity.getWindow().getDecorView().findViewsWithText(skip, "跳过", View.FIND_VIEWS_WITH_TEXT);
            return !skip.isEmpty();
        });
        ViewGroup card = (ViewGroup) skip.get(0).getParent();
        // The splash is the first child of the content frame, and its first child is the base
        // image view.
        ViewGroup splash = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) splash.getChildAt(0)).getDrawable()); // the base image
        card.getChildAt(card.indexOfChild(skip.get(0)) - 1).performClick(); // the ad
        skip.get(0).performClick();
        long skipped = System.currentTimeMillis();
        // Waits in real time rather than looper time. The card must stay detached and onAdClose
        // must appear only once, even after the countdown would have run out.
        until(() -> System.currentTimeMillis() - skipped > 4500); // past the splash's countdown, which must not close it again
        assertFalse(card.isAttachedToWindow());
        assertEquals(List.of("onCacheReady b1", "onAdShow b1 Innotech", "onAdClick b1", "onAdClose b1"), rec.calls);
        assertEquals(List.of("33", "16", "34", "35", "36", "37"), server.events("Innotech", 6));
    }

    @Test
    public void innotechVideoCachesPlaysRewardsAndCloses() throws Exception {
        // A video with an X and no landing page.
        lorrilio(5, "\"isShowClose\":true", "{\"media_url\":\"H/v.mp4\",\"event_url\":\"H/ev?a=_PBACT_\"}");
        InnotechVideo ad = new InnotechVideo();
        ad.preload(activity, "app", "r1", "", rec);
        assertEquals(1, ad.getStatusCode());
        until(() -> ad.getStatusCode() == 2);
        ad.show(activity, "r1", "v1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardedAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RewardedAdActivity> player = Robolectric.buildActivity(RewardedAdActivity.class, intent).setup();
        // The ad plays from the cached copy of the video. Registering a 3000 ms media entry for
        // that cache path lets ShadowMediaPlayer prepare it.
        String path = AdUtils.getCachePath(server.url("v.mp4"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        // The test calls prepare and completion directly on the activity to simulate playback
        // without a real player.
        player.get().onPrepared(mp);
        player.get().onCompletion(mp);
        player.pause().stop().destroy();
        // The ready callback carries an empty id, not null as the house video's does.
        assertEquals(List.of("onVideoReady ", "onVideoStarted v1 Innotech", "onVideoFinished v1 true"), rec.calls);
        assertEquals(List.of("6", "7", "16", "1", "2", "3"), server.events("Innotech", 6));

        // The cached video is shown again; the X after 5 s and then the destroy close it once.
        ad.preload(activity, "app", "r1", "", rec);
        // Because the video is already cached, status 2 is set as soon as preload returns.
        assertEquals(2, ad.getStatusCode());
        ad.show(activity, "r1", "v2");
        player = Robolectric.buildActivity(RewardedAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        player.get().onPrepared(mp);
        // Runs the looper for 5 s so the X appears before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        find(player.get().getWindow().getDecorView(), CrossIconView.class).performClick();
        player.pause().stop().destroy();
        // The X closes the video before completion, so it finishes with false, and the destroy
        // that follows adds no second finish.
        assertEquals(List.of("onVideoStarted v2 Innotech", "onVideoFinished v2 false"), rec.calls.subList(3, rec.calls.size()));
    }

    @Test
    public void emptyIdsFailAndShowBeforeReadyDoesNothing() {
        HouseAdInterstitial interstitial = new HouseAdInterstitial();
        interstitial.preload(activity, "key", "", "", "b1", rec);
        // An empty block id fails inside preload itself with status 4.
        assertEquals(4, interstitial.getStatusCode("b1"));
        interstitial.preload(activity, "", "block", "", "b1", rec);
        HouseAdVideo video = new HouseAdVideo();
        // Show before any preload must neither start an activity nor give a callback beyond the
        // failures expected below.
        video.show(activity, "block", "v1");
        video.preload(activity, "", "block", "", rec);
        InnotechInterstitial innotech = new InnotechInterstitial();
        innotech.show(activity, "", "i1");
        innotech.preload(activity, "app", "", "", "i1", rec);
        InnotechVideo innotechVideo = new InnotechVideo();
        innotechVideo.preload(activity, "app", "", "", rec);
        assertEquals(4, innotechVideo.getStatusCode());
        DorraRexSplash splash = new DorraRexSplash();
        splash.preload(activity, "", "blk", "", "s1", rec);
        splash.show(activity, "blk", "s1");
        DorraRexVideo dorraRex = new DorraRexVideo();
        dorraRex.show(activity, "blk", "d1");
        until(() -> rec.calls.size() == 4);
        // Exactly four callbacks are expected from all these calls, one failure each for b1, i1,
        // s1 and v1.
        assertEquals(List.of("onAdFailed b1", "onAdFailed i1", "onAdFailed s1", "onVideoFailed v1"), rec.calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Depth-first, pre-order search that returns the view itself if it matches, else the first
     * match among its descendants, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the condition means a leaf view simply skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

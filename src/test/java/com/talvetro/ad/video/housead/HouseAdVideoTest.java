/*
 * Robolectric end-to-end test of the house-ad video SDK against a local HTTP server that answers
 * every path from the bodies and codes maps and records each request in hits. setUp clears the
 * three singletons and points every host and storage root at the server and a temp folder. It also
 * serves a one-ad config with its video, zipped end card, icon and APK. Tests load the ad through
 * init, play it in HouseAdVideoActivity and drive the video and end-card bridge by hand. They then
 * check listener events, reported event codes, files, database rows, intents, notifications and
 * SharedPreferences.
 */
package com.talvetro.ad.video.housead;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.talvetro.ad.video.housead.apk.download.DownloadManager;
import com.talvetro.ad.video.housead.apk.download.DownloadTask;
import com.talvetro.ad.video.housead.apk.download.DownloadUtils;
import com.talvetro.ad.video.housead.bean.AdConfig;
import com.talvetro.ad.video.housead.database.AdInfoDB;
import com.talvetro.ad.video.housead.listener.HouseAdListener;
import com.talvetro.ad.video.housead.network.NetworkExecute;
import com.talvetro.ad.video.housead.service.ServiceLauncher;
import com.talvetro.ad.video.housead.service.ServiceManager;
import com.talvetro.ad.video.housead.view.HouseAdWebViewJavaScriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class HouseAdVideoTest {
    /**
     * End-card page served inside end.zip; its buttons call the ValretixNativeObject bridge, which
     * the tests call directly instead of clicking inside the WebView.
     */
    private static final String INDEX = "<html><body><button onclick=\"ValretixNativeObject.onVideoReplay()\">Replay</button>"
            + "<button onclick=\"ValretixNativeObject.onDownloadClick()\">Download</button>"
            + "<button onclick=\"ValretixNativeObject.onAdClose()\">Close</button>"
            + "<script>function replayButton(){}</script></body></html>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Reply body per path; a path with no entry gets "{}".
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Status override per path; a path with no entry gets 200.
     */
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    /**
     * Each request as "path?rawQuery body"; the lists are concurrent because the server thread and
     * SDK threads add to them while the test thread reads.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Each listener call as its method name, plus the third argument when there are more than two,
     * for example "onAdFailed101".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK, download manager and install monitor keep singletons in static sInstance
        // fields; nulling them gives each test fresh state.
        for (Class<?> c : new Class<?>[]{HouseAdVideoSDK.class, DownloadManager.class, InstallMonitor.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.add(path + "?" + ex.getRequestURI().getRawQuery() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Unknown paths still get a 200 with "{}", so event reports and DSP calls succeed with
            // no setup.
            byte[] body = bodies.getOrDefault(path, "{}".getBytes());
            ex.sendResponseHeaders(codes.getOrDefault(path, 200), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Config, event posts and install notices all go to the local server.
        HouseAdVideoConfig.CONFIG_HOST = HouseAdVideoConfig.POST_HOST = HouseAdVideoConfig.NOTICE_HOST = base;
        // The video, end-card, picture and APK roots sit under a new temp folder for each test, so
        // files from one test do not reach another.
        String root = tmp.newFolder().getPath() + "/";
        HouseAdVideoConfig.AD_VIDEO_ROOT_PATH = root + "video/";
        HouseAdVideoConfig.AD_HTML_ROOT_PATH = root + "html/";
        HouseAdVideoConfig.AD_PICTURE_ROOT_PATH = root + "pictures/";
        HouseAdVideoConfig.AD_APK_ROOT_PATH = root + "apk/";
        // One ad with jumpType 7 whose target URL, video, end card and icon all live on this
        // server; requestId r1 and adId 7 are what later assertions look for.
        bodies.put("/api/adconfig/getAdList", ("{\"data\":{\"list\":[{\"requestId\":\"r1\",\"adId\":\"7\",\"originalityId\":\"o1\","
                + "\"adUnitId\":\"u1\",\"adName\":\"Demo\",\"jumpType\":7,\"targetUrl\":\"" + base + "app.apk\","
                + "\"packageName\":\"com.example.demo\",\"videoUrl\":\"" + base + "v.mp4\",\"htmlUrl\":\"" + base + "end.zip\","
                + "\"iconUrl\":\"" + base + "icon.png\",\"closeButton\":\"0\",\"downloadButton\":\"0\","
                + "\"reportDataShowUrls\":[\"" + base + "dsp/show\"],\"reportHtmlClosetUrls\":[\"" + base + "dsp/close\"]}]}}").getBytes());
        // 3000 zero bytes, the length the first test expects on disk.
        bodies.put("/v.mp4", new byte[3000]);
        bodies.put("/end.zip", zip("end/index.html", INDEX));
        bodies.put("/icon.png", new byte[]{1, 2, 3});
        // The APK body is a small zip with one AndroidManifest.xml entry.
        bodies.put("/app.apk", zip("AndroidManifest.xml", "manifest"));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /**
     * Runs the main looper between checks so that callbacks posted to it by worker threads
     * execute; fails after 10 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private boolean reported(String eventType) {
        // The trailing "&" keeps a code from matching a longer one that starts with it, so "04"
        // does not match a code such as "041".
        return hits.stream().anyMatch(h -> h.startsWith("/Stat/Data/collect") && h.contains("eventType=" + eventType + "&"));
    }

    private boolean hit(String prefix) {
        return hits.stream().anyMatch(h -> h.startsWith(prefix));
    }

    private void init() {
        HouseAdListener listener = (HouseAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HouseAdListener.class}, (p, m, a) -> events.add(m.getName() + (a.length > 2 ? a[2] : "")));
        // The load runs in the background; the proxy listener records each callback into events as
        // it happens.
        HouseAdVideoSDK.getInstance().init(host, "key", "block", listener);
    }

    private AdConfig load() throws InterruptedException {
        init();
        waitFor(() -> events.contains("onAdLoaded"));
        // After onAdLoaded, the stored config is the one parsed from the served list, so tests can
        // change its fields before playing it.
        return BlockConfigManager.getInstance().getAdConfig();
    }

    private Activity play(AdConfig ad) {
        // Starts the player directly, with the config as the EXTRA_DATA parcel and without going
        // through show().
        return Robolectric.buildActivity(HouseAdVideoActivity.class,
                new Intent(app, HouseAdVideoActivity.class).putExtra(HouseAdVideoActivity.EXTRA_DATA, ad)).setup().get();
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Depth-first walk through all ViewGroup children that collects every view of the given
        // type in tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Plays the video to its end and returns the bridge of the end card it shows. */
    private HouseAdWebViewJavaScriptInterface endCard(Activity activity) {
        VideoView video = find(activity.getWindow().getDecorView(), VideoView.class, new ArrayList<>()).get(0);
        // A duration is set only when none is there yet, which keeps a test's own value such as
        // 1000 ms.
        if (video.getDuration() <= 0) {
            shadowOf(video).setDuration(60000);
        }
        shadowOf(video).getOnPreparedListener().onPrepared(null); // unzips the end card
        // The end card appears about 2 s after the video is prepared, so the clock is run forward
        // before completion is signalled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        WebView card = find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<>()).stream()
                .filter(w -> String.valueOf(shadowOf(w).getLastLoadedUrl()).endsWith("/end/index.html")).findFirst().get();
        assertTrue(new File(shadowOf(card).getLastLoadedUrl().substring(7)).isFile());
        return (HouseAdWebViewJavaScriptInterface) shadowOf(card).getJavascriptInterface("ValretixNativeObject");
    }

    @Test
    public void initFetchesConfigStoresItAndDownloadsTheAd() throws Exception {
        // Before any load there is no cached ad.
        assertFalse(HouseAdVideoSDK.getInstance().getCacheReady(host));
        load();
        assertTrue(HouseAdVideoSDK.getInstance().getCacheReady(host));
        assertTrue(hit("/api/adconfig/getAdList?"));
        // The config request carries the block id and app key given to init, along with adType 1.
        assertTrue(hits.stream().anyMatch(h -> h.contains("blockId=block") && h.contains("appKey=key") && h.contains("adType=1")));
        assertEquals(3000, new File(HouseAdVideoConfig.AD_VIDEO_ROOT_PATH + "v.mp4").length());
        assertTrue(new File(HouseAdVideoConfig.AD_HTML_ROOT_PATH + "end.zip").isFile());
        assertTrue(new File(HouseAdVideoConfig.AD_PICTURE_ROOT_PATH + "icon.png").isFile());
        // The raw config list is stored in the database under the app key.
        assertTrue(AdInfoDB.queryBlockConfigBean("key").configList.contains("\"requestId\":\"r1\""));
        // Codes 01 to 04 are posted asynchronously, so the test waits until all four have reached
        // the collect endpoint.
        waitFor(() -> reported("01") && reported("02") && reported("03") && reported("04"));
    }

    @Test
    public void showPlaysTheVideoRewardsAt80PercentThenTheEndCardCloses() throws Exception {
        load();
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        HouseAdVideoSDK.getInstance().show(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(HouseAdVideoActivity.class, started).setup().get();
        assertTrue(events.contains("onAdShow"));
        ShadowVideoView video = shadowOf(find(activity.getWindow().getDecorView(), VideoView.class, new ArrayList<>()).get(0));
        assertTrue(video.getVideoPath().endsWith("/v.mp4"));
        // button2 mutes the music stream, and closing later restores the saved level, so 5 becomes
        // 0 and then 5 again.
        activity.findViewById(android.R.id.button2).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With a 1000 ms duration the reward is due at 800 ms, the 80 percent mark.
        video.setDuration(1000);
        video.getOnPreparedListener().onPrepared(null);
        waitFor(() -> events.contains("onAdReward"));
        // Replay from the end card makes the video's container visible again.
        endCard(activity).onVideoReplay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((View) find(activity.getWindow().getDecorView(), VideoView.class, new ArrayList<>()).get(0).getParent()).getVisibility());
        // Closing from the end card finishes the activity and brings the volume back to 5.
        endCard(activity).onAdClose();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // One of each callback, in this order; the replay adds none.
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdReward", "onAdClose"), events);
        // The DSP show and close URLs come from the config's report URL lists, alongside codes 05,
        // 08, 09 and 07.
        waitFor(() -> hit("/dsp/show") && hit("/dsp/close") && reported("05") && reported("08") && reported("09") && reported("07"));
        activity = play(BlockConfigManager.getInstance().getAdConfig());
        activity.findViewById(android.R.id.closeButton).performClick(); // before the end card's WebView exists (2 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Closing before the end card exists does not skip it: after 2 s the end card page is
        // still loaded.
        assertTrue(find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<>()).stream()
                .anyMatch(w -> String.valueOf(shadowOf(w).getLastLoadedUrl()).endsWith("/end/index.html")));
    }

    @Test
    public void clickOpensDeepLinkStoreBrowserInAppBrowserOrAsksBeforeDownloading() throws Exception {
        AdConfig ad = load();
        // A deep link plus an installed package makes button1 open the link, after which the
        // activity finishes.
        ad.deepLink = "demo://open";
        PackageInfo installed = new PackageInfo();
        installed.packageName = ad.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Activity activity = play(ad);
        activity.findViewById(android.R.id.button1).performClick();
        assertEquals("demo://open", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        ad.deepLink = null;
        String[] expected = {null, "market://details?id=" + ad.targetUrl, ad.targetUrl};
        for (int jumpType = 1; jumpType <= 2; jumpType++) {
            ad.jumpType = jumpType;
            activity = play(ad);
            activity.findViewById(android.R.id.button1).performClick();
            assertEquals(expected[jumpType], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity = play(ad);
        // Muting first checks that a click-through from the end card also restores the volume.
        activity.findViewById(android.R.id.button2).performClick();
        HouseAdWebViewJavaScriptInterface card = endCard(activity);
        int before = events.size();
        card.onDownloadClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ad.targetUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        // The download click reports a click and then a close, and the activity finishes.
        assertEquals(List.of("onAdClick", "onAdClose"), events.subList(before, events.size()));
        assertTrue(activity.isFinishing());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ad.jumpType = 3;
        activity = play(ad);
        activity.findViewById(android.R.id.button1).performClick(); // before the browser exists (2 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // jumpType 3 loads the target URL into an in-app WebView whose container is shown.
        WebView browser = find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<>()).stream()
                .filter(w -> ad.targetUrl.equals(shadowOf(w).getLastLoadedUrl())).findFirst().get();
        assertEquals(View.VISIBLE, ((View) browser.getParent()).getVisibility());
        View videoParent = (View) find(activity.getWindow().getDecorView(), VideoView.class, new ArrayList<>()).get(0).getParent();
        // From the browser opened by button1, button3 returns to the video, which is still
        // visible.
        activity.findViewById(android.R.id.button3).performClick();
        assertEquals(View.VISIBLE, videoParent.getVisibility());
        endCard(activity).onDownloadClick();
        shadowOf(Looper.getMainLooper()).idle();
        // From the browser opened by the end card, button3 leaves the video hidden and the
        // activity running.
        activity.findViewById(android.R.id.button3).performClick();
        assertEquals(View.GONE, videoParent.getVisibility());
        assertFalse(activity.isFinishing());
        ad.jumpType = 0;
        activity = play(ad);
        // jumpType 0 asks first: no service starts until the dialog's positive button is pressed.
        activity.findViewById(android.R.id.button1).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLauncher.ACTION_DOWNLOAD, service.getAction());
        assertEquals(ad.targetUrl, ((AdConfig) service.getParcelableExtra("adConfig")).targetUrl);
        // Seven clicks in all: deep link, jumpType 1 and 2, the end card, jumpType 3 and its end
        // card, and jumpType 0; the confirm button adds none.
        assertEquals(7, events.stream().filter("onAdClick"::equals).count());
        endCard(activity).onDownloadClick(); // on a mobile network the end card waits for the answer
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceLauncher.ACTION_DOWNLOAD, shadowOf(app).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
        // Codes 10, 11, 12 and 06 all reach the collect endpoint.
        waitFor(() -> reported("10") && reported("11") && reported("12") && reported("06"));
    }

    @Test
    public void apkDownloadRunsThroughServiceManagerAndInstalls() throws Exception {
        AdConfig ad = load();
        // download() starts ServiceManager with an intent; the test builds the service from that
        // intent and runs startCommand itself.
        ServiceLauncher.getInstance().download(app, ad, "1");
        Robolectric.buildService(ServiceManager.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The row is written in the background, so it may be null at first.
        waitFor(() -> AdInfoDB.queryDownloadItem(ad.targetUrl) != null && AdInfoDB.queryDownloadItem(ad.targetUrl).status == 4);
        assertTrue(new File(DownloadUtils.getApkPath(ad.targetUrl)).isFile());
        List<String> broadcasts = new ArrayList<>();
        shadowOf(app).getBroadcastIntents().forEach(i -> broadcasts.add(i.getAction()));
        assertTrue(broadcasts.containsAll(List.of(DownloadManager.CB_ACTION_START, DownloadManager.CB_ACTION_COMPLETED)));
        // A finished download starts the package installer with the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The notification id follows the ad id: 7 here, and 9 for the second ad in the next test.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        // Tapping the notification sends ACTION_INSTALL to the service.
        assertEquals(ServiceLauncher.ACTION_INSTALL, shadowOf(done.contentIntent).getSavedIntent().getAction());
        waitFor(() -> reported("41") && reported("42") && reported("43"));
    }

    @Test
    public void installFromNotificationKeepsEvents43And44ForTheNextInit() throws Exception {
        AdConfig ad = load();
        String two = base + "two.apk";
        bodies.put("/two.apk", bodies.get("/app.apk"));
        // Two downloads for the same package: adId 7 with the served APK, then adId 9 and
        // requestId r9 with two.apk, which is served the same bytes.
        for (String[] next : new String[][]{{"7", "r1", ad.targetUrl}, {"9", "r9", two}}) {
            ad.adId = next[0];
            ad.requestId = next[1];
            ad.targetUrl = next[2];
            ad.productId = null; // the download sets it to the first targetUrl
            ServiceLauncher.getInstance().download(app, ad, "1");
            Robolectric.buildService(ServiceManager.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            waitFor(() -> AdInfoDB.queryDownloadItem(next[2]) != null && AdInfoDB.queryDownloadItem(next[2]).status == 4);
        }
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9);
        // Runs ServiceManager on the saved intent, as a tap on the second ad's notification would.
        Robolectric.buildService(ServiceManager.class, shadowOf(done.contentIntent).getSavedIntent()).create().startCommand(0, 1);
        // The install from the notification stored two.apk's key ending in 43; another package's
        // install adds nothing to it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of(two + "43"), app.getSharedPreferences("HouseAdVideo", 0).getAll().keySet());
        // The ad's own package adds the key ending in 44; both keys use the latest download's URL.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of(two + "43", two + "44"), app.getSharedPreferences("HouseAdVideo", 0).getAll().keySet());
        java.lang.reflect.Field sdk = HouseAdVideoSDK.class.getDeclaredField("sInstance"); // the app starts again
        sdk.setAccessible(true);
        sdk.set(null, null);
        init();
        // The next init sends the stored 43 and 44 events for r9 and then clears the preferences.
        waitFor(() -> hits.stream().filter(h -> h.contains("requestId=r9") && (h.contains("eventType=43&") || h.contains("eventType=44&"))).count() == 2);
        assertTrue(app.getSharedPreferences("HouseAdVideo", 0).getAll().isEmpty());
    }

    @Test
    public void eventReportIsSignedAndDspUrlIsCalled() throws Exception {
        // Reporting on its own, with no init and no loaded ad.
        AnalysisBuilder.getInstance().initAnalysisBuilder(app, "key");
        AnalysisBuilder.getInstance().postEvent(app, "r1", "7", "o1", "u1", "05");
        HttpHelper.getInstance().reportToDsp(base + "dsp/track?x=1");
        waitFor(() -> reported("05") && hit("/dsp/track"));
        // The form body is what follows the first space in the recorded hit.
        String body = hits.stream().filter(h -> h.startsWith("/Stat/Data/collect")).findFirst().get().split(" ", 2)[1];
        // A TreeMap orders the fields by name, so the values are joined in key order before
        // hashing.
        TreeMap<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("key", form.get("appKey"));
        assertEquals("1", form.get("adType"));
        assertEquals("r1", form.get("requestId"));
        // sign is removed first because it is not part of the signed text.
        String sign = form.remove("sign");
        StringBuilder md5 = new StringBuilder();
        // The expected sign is the lowercase hex MD5 of all the other values joined in key order,
        // followed by a fixed suffix.
        for (byte b : MessageDigest.getInstance("MD5").digest((String.join("", form.values()) + "YOUR_SIGN_SECRET").getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), sign);
    }

    @Test
    public void installNoticeConfigComesFromTheNoticeHostAndNewUserIsToday() throws Exception {
        bodies.put("/adsconfig/installremind", "{\"success\":\"true\"}".getBytes());
        AtomicReference<String> result = new AtomicReference<>();
        // The install notice request goes to NOTICE_HOST and hands the raw body to the callback.
        NetworkExecute.getInstance().executorInstallNoticeConfigRequest(result::set);
        waitFor(() -> result.get() != null);
        assertEquals("{\"success\":\"true\"}", result.get());
        assertTrue(hit("/adsconfig/installremind?timestamp="));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = ShadowSystem.currentTimeMillis();
        // An install time of now counts as new ("1"); one set two days ahead does not ("0").
        assertEquals("1", NetworkExecute.getInstance().isNewUser(app));
        info.firstInstallTime = ShadowSystem.currentTimeMillis() + Duration.ofDays(2).toMillis();
        assertEquals("0", NetworkExecute.getInstance().isNewUser(app));
    }

    @Test
    public void configFailureGivesOnAdFailed101() throws Exception {
        // Nothing is expected to listen on port 1, so the config request fails to connect.
        HouseAdVideoConfig.CONFIG_HOST = "http://127.0.0.1:1/";
        init();
        waitFor(() -> events.contains("onAdFailed101"));
        HouseAdVideoConfig.CONFIG_HOST = base;
        codes.put("/api/adconfig/getAdList", 503);
        init();
        // Each failing init adds one onAdFailed101, so counting events is enough to wait on.
        waitFor(() -> events.size() == 2);
        codes.remove("/api/adconfig/getAdList");
        // A 200 reply whose JSON has code 1 and no data also fails the load.
        bodies.put("/api/adconfig/getAdList", "{\"code\":1}".getBytes());
        init();
        waitFor(() -> events.size() == 3);
        assertEquals(List.of("onAdFailed101", "onAdFailed101", "onAdFailed101"), events);
        assertFalse(HouseAdVideoSDK.getInstance().getCacheReady(host));
    }

    @Test
    public void downloadFailureGivesOnAdFailed104AndAFailedApkStatus5() throws Exception {
        codes.put("/v.mp4", 404);
        codes.put("/app.apk", 404);
        init();
        waitFor(() -> events.contains("onAdFailed104"));
        // The pause shows that no further listener call follows the first failure.
        Thread.sleep(200);
        assertEquals(List.of("onAdFailed104"), events);
        assertFalse(HouseAdVideoSDK.getInstance().getCacheReady(host));
        // A failed video download leaves no .tmp partial file.
        assertFalse(new File(HouseAdVideoConfig.AD_VIDEO_ROOT_PATH + "v.mp4.tmp").exists());
        AdConfig ad = BlockConfigManager.getInstance().getAdConfig();
        ServiceLauncher.getInstance().download(app, ad, "1");
        Robolectric.buildService(ServiceManager.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The APK 404 puts the row in status 5, broadcasts CB_ACTION_EXCEPTION and leaves no APK
        // file.
        waitFor(() -> AdInfoDB.queryDownloadItem(ad.targetUrl).status == 5);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> DownloadManager.CB_ACTION_EXCEPTION.equals(i.getAction())));
        assertFalse(new File(DownloadUtils.getApkPath(ad.targetUrl)).exists());
    }

    @Test
    public void downloadsStartAgainWhenTheServerIgnoresTheRangeAndKeepTheLastChunk() throws Exception {
        new File(HouseAdVideoConfig.AD_VIDEO_ROOT_PATH).mkdirs();
        Files.write(Paths.get(HouseAdVideoConfig.AD_VIDEO_ROOT_PATH + "v.mp4.tmp"), new byte[1000]); // an earlier partial download; this server ignores the range
        AdConfig ad = load();
        // 3000 bytes, not 4000: because the server ignored the range, the download started over
        // instead of appending.
        assertEquals(3000, new File(HouseAdVideoConfig.AD_VIDEO_ROOT_PATH + "v.mp4").length());
        String apk = DownloadUtils.getApkPath(ad.targetUrl);
        // Registers a download row with id "p", which DownloadTask looks up by that id.
        AdInfoDB.updateDownloadLog(app, "p", ad.targetUrl, apk, ad.packageName, ad.adName, ad.adId, ad.originalityId,
                ad.adUnitId, ad.iconUrl, "1", ad.requestId);
        DownloadTask task = new DownloadTask("p");
        // A task cancelled before run leaves no partial file behind.
        task.cancel();
        task.run();
        assertFalse(new File(apk + ".tmp").exists());
        Files.write(Paths.get(apk + ".tmp"), new byte[100]);
        task = new DownloadTask("p");
        task.pause(); // as the last chunk is read
        task.run();
        // With a 100-byte partial file and a pause, the finished APK still equals the served
        // bytes, so the restarted download keeps its last chunk.
        assertArrayEquals(bodies.get("/app.apk"), Files.readAllBytes(Paths.get(apk)));
    }

    @Test
    public void videoThatCannotPlayGivesOnPlayFailedAndNoShow() throws Exception {
        AdConfig ad = load();
        ad.videoUrl = null;
        play(ad);
        // A null video URL makes the player report onPlayFailed.
        assertEquals(List.of("onAdLoaded", "onPlayFailed"), events);
        HouseAdVideoSDK.getInstance().show(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        // show() then starts no activity and reports onPlayFailed again, and no 05 event is posted
        // after a 200 ms wait.
        assertEquals(List.of("onAdLoaded", "onPlayFailed", "onPlayFailed"), events);
        Thread.sleep(200);
        assertFalse(reported("05"));
    }
}

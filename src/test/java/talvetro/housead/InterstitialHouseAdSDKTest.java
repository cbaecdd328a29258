/*
 * Runs the interstitial SDK end to end under Robolectric against an in-process HttpServer on a
 * free loopback port. That server's single handler serves the ad config, the image, the install
 * notice and a generated APK, and records every request in hits. Volatile knobs such as jumpType,
 * imgPath, apkMode, rangeOk and apkGate let a test change what the server answers mid-test, while
 * the listener records callbacks in calls. setUp resets the SDK's static singletons and its
 * storage root before pointing the configuration hosts at the server, so each test starts cold.
 * Helpers then poll with await, which also drains the main looper, until asynchronous work shows
 * up in calls, hits or broadcasts.
 */
package talvetro.housead;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import talvetro.housead.ImageCache.ImageCacheManager;
import talvetro.housead.Network.NetworkExecute;
import talvetro.housead.apk.download.DownloadManager;
import talvetro.housead.apk.download.DownloadUtils;
import talvetro.housead.database.AdInfoDB;
import talvetro.housead.listener.InterstitialHouseAdListener;
import talvetro.housead.notification.NotificationControl;
import talvetro.housead.service.ServiceLauncher;
import talvetro.housead.service.ServiceManager;

/** The interstitial house-ad SDK against a local server on 127.0.0.1 (config, image, APK, stats and DSP endpoints). */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHouseAdSDKTest {
    private static final String PKG = "com.demo.app";
    private HttpServer server;
    private String base;
    /**
     * Each request as path?rawQuery|body. The server thread appends while the test thread reads,
     * hence the copy-on-write list. A request with no query records the literal text null after
     * the question mark.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Listener callbacks in arrival order. Failures carry their code as failed:<code>, so count
     * and contains must match the exact string.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Read by config() and the handler on the server thread, hence volatile. Changing jumpType
     * before a tap only affects the ad preloaded after that tap.
     */
    private volatile String jumpType = "2", imgPath = "/img/a.png", deepLink = "", apkMode = "ok", closeDelay = "0", border = "";
    /**
     * cutImage makes the image response stop halfway. rangeOk false makes the handler ignore a
     * Range header and resend the whole APK with status 200.
     */
    private volatile boolean cutImage, rangeOk = true;
    /**
     * Number of APK bytes written before the handler blocks on apkGate. It must stay below
     * apk.length, since the first write is out[0, gateAt).
     */
    private volatile int gateAt = 8192;
    /**
     * When non-null, an APK request starting at byte 0 sends gateAt bytes and then waits up to 10
     * seconds for countDown, holding the download mid-transfer so the test can pause it.
     */
    private volatile CountDownLatch apkGate;
    private volatile String apkPath = "/app.apk";
    /**
     * Status for getAdList. Any value of 400 or more is answered with headers only.
     */
    private volatile int configCode = 200;
    private byte[] png, apk;
    private Application app;
    private Activity activity;
    private final InterstitialHouseAdListener listener = new InterstitialHouseAdListener() {
        public void onAdLoaded(Activity a, String s) { calls.add("loaded"); }
        public void onAdShow(Activity a, String s) { calls.add("show"); }
        public void onAdClick(Activity a, String s) { calls.add("click"); }
        public void onAdClose(Activity a, String s) { calls.add("close"); }
        public void onAdFailed(Activity a, String s, int code) { calls.add("failed:" + code); }
    };

    @Before
    public void setUp() throws Exception {
        // Clears static singletons and cached files first, so a previous test's SDK instance,
        // config or downloads cannot leak into this one.
        resetSingletons();
        // Relative path, so the tests must run from the module directory.
        png = Files.readAllBytes(Paths.get("src/main/assets/InterstitialHouseAd_TalvetroLogo.png"));
        // Builds a small APK-shaped zip with a manifest entry and a classes.dex entry, so the
        // downloaded file can later be opened with ZipFile.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[100]);
            out.putNextEntry(new ZipEntry("classes.dex"));
            // Level 0 keeps the 64 KB dex entry from shrinking, so the archive stays well above
            // gateAt and a transfer can be cut into parts.
            out.setLevel(0);
            out.write(new byte[64 * 1024]);
        }
        apk = zip.toByteArray();
        // Port 0 lets the OS pick a free port. The real one is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Reads the whole body, so POST payloads such as stats reports are recorded as well.
            hits.add(path + "?" + ex.getRequestURI().getRawQuery() + "|" + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] out = "{}".getBytes("UTF-8");
            int code = 200, from = 0;
            if (path.endsWith("getAdList")) {
                out = config().getBytes("UTF-8");
                code = configCode;
            } else if (path.equals("/img/a.png")) {
                out = png;
                // Response length 0 means a chunked body. Throwing after half the bytes aborts the
                // exchange without a final chunk, so the client sees a truncated stream.
                if (cutImage) { // the connection drops halfway through the image
                    ex.sendResponseHeaders(200, 0);
                    ex.getResponseBody().write(png, 0, png.length / 2);
                    ex.getResponseBody().flush();
                    throw new IOException("cut");
                }
            } else if (path.startsWith("/img/")) {
                // Any other image path, such as missing.png or the frame, gets 404.
                code = 404;
            } else if (path.equals("/adsconfig/installremind")) {
                out = "notice".getBytes("UTF-8");
            } else if (path.endsWith(".apk")) {
                String range = ex.getRequestHeaders().getFirst("Range");
                // All non-digits are stripped from the Range header, so "bytes=8192-" gives a
                // start of 8192. With rangeOk false, from stays 0 even for a resume.
                from = range == null || !rangeOk ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A resumed request gets 206 and a fresh one 200, unless apkMode is fail, which
                // gives 500.
                code = "fail".equals(apkMode) ? 500 : from > 0 ? 206 : 200;
                out = apk;
            }
            if (code >= 400) {
                // Length -1 sends headers with no body.
                ex.sendResponseHeaders(code, -1);
                ex.close();
                return;
            }
            // Content-Length is only the remaining bytes. For example, a resume at 8192 declares
            // apk.length - 8192.
            ex.sendResponseHeaders(code, out.length - from);
            OutputStream os = ex.getResponseBody();
            CountDownLatch gate = apkGate;
            // Only requests starting at byte 0 are held. A Range resume passes straight through,
            // but with rangeOk false the resumed request also starts at 0 and is gated again.
            if (gate != null && path.endsWith(".apk") && from == 0) {
                os.write(out, 0, gateAt);
                os.flush();
                try {
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // After the gate opens, the rest of the file is written from gateAt, so the client
                // gets the whole file exactly once.
                from = gateAt;
            }
            os.write(out, from, out.length - from);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Pointing all three static hosts at base routes every SDK request to this server.
        InterstitialHouseAdConfiguration.HOST = base + "/";
        InterstitialHouseAdConfiguration.POST_HOST = base + "/";
        InterstitialHouseAdConfiguration.NOTICE_HOST = base + "/";
        app = RuntimeEnvironment.getApplication();
        // Mounted storage plus the write permission is the ready state. The bad-input test undoes
        // each one to get its failure codes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "interstitalhouseadtest.txt").exists());
        // Every test starts on Wi-Fi, so no mobile-data confirmation dialog appears unless a test
        // switches to TYPE_MOBILE.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String config() {
        // The target depends on jumpType. "1" gives the package name, "0" or "7" gives the APK URL
        // under apkPath (for example base + "/app.apk"), and any other value gives the /land page.
        String target = "1".equals(jumpType) ? PKG : "0".equals(jumpType) || "7".equals(jumpType) ? base + apkPath : base + "/land";
        // A single ad whose image, deep link, close delay, frame and DSP report URLs come from the
        // knobs. Its show and click reports go to /dsp/show and /dsp/click on this server.
        return "{\"data\":{\"list\":[{\"requestId\":\"r1\",\"adId\":\"11\",\"originalityId\":\"o1\",\"adUnitId\":\"u1\","
                + "\"adType\":\"2\",\"jumpType\":\"" + jumpType + "\",\"imgUrl\":\"" + base + imgPath + "\",\"targetUrl\":\""
                + target + "\",\"packageName\":\"" + PKG + "\",\"deepLink\":\"" + deepLink + "\",\"adName\":\"Demo\","
                + "\"closeButtonDelayShow\":\"" + closeDelay + "\",\"border\":\"" + border + "\",\"reportDataShowUrl\":[\"" + base + "/dsp/show\"],"
                + "\"reportDataClickUrl\":[\"" + base + "/dsp/click\"]}]}}";
    }

    /**
     * Also called mid-test to simulate a fresh process. Each row is a class, a static field name
     * and the value to set. AdInfoDB.sThread gets a new empty map where every other field gets
     * null.
     */
    public static void resetSingletons() throws Exception {
        Object[][] fields = {{InterstitialHouseAdSDK.class, "sInstance", null}, {BlockConfigManager.class, "blockConfigManager", null},
                {BlockConfigManager.class, "adConfigBeanList", null}, {ImageCacheManager.class, "sInstance", null},
                {AnalysisBuilder.class, "analysisBuilder", null}, {AdInfoDB.class, "databaseHandler", null},
                {AdInfoDB.class, "sThread", new ConcurrentHashMap<>()}, {DownloadManager.class, "sInstance", null},
                {InstallMonitor.class, "sInstance", null}, {ServiceLauncher.class, "sInstance", null},
                {NotificationControl.class, "sInstance", null}};
        for (Object[] f : fields) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        // Removes the whole ad storage tree, so no image or APK left on disk makes the cache look
        // ready.
        deleteTree(new File(InterstitialHouseAdConfiguration.AD_ROOT_PATH));
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, so recursion stops there.
        // Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network, which the SDK treats as offline. Otherwise a
        // connected network of that type is set.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls for up to 10 seconds, failing with "timed out" after that. Each round idles the main
     * looper, so posted callbacks run, then sleeps 20 ms to let the SDK's background threads
     * progress.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long count(String call) {
        return calls.stream().filter(call::equals).count();
    }

    private List<String> events() {
        List<String> list = new ArrayList<>();
        for (String hit : hits) {
            if (hit.startsWith("/Stat/Data/collect")) {
                // The greedy prefix means the last eventType=digits in a stats hit wins. A stats
                // hit with no eventType is added whole.
                list.add(hit.replaceAll(".*eventType=(\\d+).*", "$1"));
            }
        }
        return list;
    }

    private boolean hit(String path) {
        return hits.stream().anyMatch(h -> h.startsWith(path));
    }

    private boolean broadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField only searches the object's own class, so fields inherited from a
        // superclass are not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private InterstitialHouseAdSDK sdk() {
        return InterstitialHouseAdSDK.getInstance();
    }

    private void load() throws Exception {
        sdk().init(activity, "key", "block", listener);
        // Waits for exactly one loaded callback. Tests that call load twice rely on calls being
        // cleared in between.
        await(() -> count("loaded") == 1);
    }

    /** Shows the cached ad and returns the overlay view object. */
    private Object show() throws Exception {
        assertTrue(sdk().getCacheReady(activity));
        sdk().show(activity);
        await(() -> calls.contains("show"));
        // The overlay is read from the SDK's private field, so it is the instance used for the
        // current show.
        return field(sdk(), "houseAdInterstitialView");
    }

    /** Shows the ad, taps it (the next config is served as jumpType next) and waits for the next preload. */
    private Object showAndTap(String next) throws Exception {
        // The loaded count is taken first, because a tap triggers a preload and the wait below
        // needs one new load.
        long loaded = count("loaded");
        Object view = show();
        // Set before the tap, so the preload the tap triggers serves an ad of type next while the
        // tapped ad keeps its own type.
        jumpType = next;
        // Drops an earlier click record (only the first occurrence), so the wait sees the click
        // from this tap.
        calls.remove("click");
        ((View) field(view, "_houseAdImageView")).performClick();
        await(() -> calls.contains("click") && count("loaded") == loaded + 1);
        return view;
    }

    private void startService() {
        // Robolectric records started services instead of running them, so the test takes the
        // intent, checks its action and drives create and startCommand by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLauncher.ACTION_DOWNLOAD, intent.getAction());
        Robolectric.buildService(ServiceManager.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void initFetchesConfigStoresItAndDownloadsTheImage() throws Exception {
        load();
        assertTrue(hits.stream().anyMatch(h -> h.startsWith("/api/adconfig/getAdList?") && h.contains("appKey=key") && h.contains("blockId=block")));
        // Four stats events are expected. They are compared sorted because the reports arrive from
        // separate requests in no fixed order.
        await(() -> events().size() == 4);
        assertEquals(List.of("01", "02", "03", "04"), events().stream().sorted().collect(Collectors.toList()));
        assertNotNull(AdInfoDB.queryBlockConfigBean("key"));
        assertTrue(new File(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH + "a.png").exists());
        assertTrue(AdInfoDB.queryLifeCycleIsExist("a.png"));
    }

    @Test
    public void offlineInitResumesWhenTheNetworkReturns() throws Exception {
        // No active network at all.
        setNetwork(-1);
        sdk().init(activity, "key", "block", listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Offline init sends no config request.
        assertFalse(hit("/api/adconfig"));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The connectivity broadcast, now on Wi-Fi, is what resumes the pending init.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> count("loaded") == 1);
    }

    @Test
    public void badInputAndUnreadyStorageReportTheirCodesThenInitRecovers() throws Exception {
        // Each call fails one check, in order: null activity, empty blockId, empty appKey, denied
        // write permission, then unmounted storage. The expected list below matches this order.
        sdk().init(null, "key", "block", listener);
        sdk().init(activity, "key", "", listener);
        sdk().init(activity, "", "block", listener);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk().init(activity, "key", "block", listener);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        sdk().init(activity, "key", "block", listener);
        assertEquals(List.of("failed:103", "failed:108", "failed:109", "failed:111", "failed:110"), calls);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        load();
        assertNotNull(sdk().getConfig());
    }

    @Test
    public void failedConfigRequestAndMissingImageReport101And104() throws Exception {
        // Nothing on this server answers at port 1, so the config request fails at connect time.
        InterstitialHouseAdConfiguration.HOST = "http://127.0.0.1:1/";
        sdk().init(activity, "key", "block", listener);
        await(() -> calls.contains("failed:101"));
        InterstitialHouseAdConfiguration.HOST = base + "/";
        // A 500 from the config endpoint reports the same code, 101, as a connect failure.
        configCode = 500;
        sdk().init(activity, "key", "block", listener);
        await(() -> count("failed:101") == 2);
        configCode = 200;
        // The image path now gets 404. The assertions check that no file is created, the cache is
        // not ready and no loaded callback fires.
        imgPath = "/img/missing.png";
        sdk().init(activity, "key", "block", listener);
        await(() -> calls.contains("failed:104"));
        assertFalse(new File(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH + "missing.png").exists());
        assertFalse(sdk().getCacheReady(activity));
        assertFalse(calls.contains("loaded"));
    }

    @Test
    public void imageCutOffMidwayIsFetchedWholeByTheNextInit() throws Exception {
        cutImage = true;
        sdk().init(activity, "key", "block", listener);
        await(() -> calls.contains("failed:104"));
        cutImage = false;
        load();
        // The byte-for-byte match shows the half-written image from the cut response was not kept.
        assertArrayEquals(png, Files.readAllBytes(Paths.get(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH + "a.png")));
    }

    @Test
    public void showAddsTheOverlayAndCloseRemovesItAndPreloadsTheNextAd() throws Exception {
        assertFalse(sdk().getCacheReady(activity));
        load();
        Object view = show();
        View overlay = (View) field(view, "_baseRelativeLayout");
        // The overlay is attached while showing and detached after close. The close also starts
        // the next preload, hence the wait for a second load.
        assertTrue(overlay.isAttachedToWindow());
        await(() -> hit("/dsp/show"));
        await(() -> events().contains("05"));
        assertNotNull(((ImageView) field(view, "_closeButton")).getDrawable());
        ((View) field(view, "_closeButton")).performClick();
        await(() -> count("loaded") == 2);
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(calls.contains("close"));
        await(() -> events().contains("07"));
    }

    @Test
    public void unreadableCloseDelayAndAMissingFrameStillShowTheAdAndItsCloseButton() throws Exception {
        // The config never carries closeButtonDelayShowTimes, so only the flag is set.
        closeDelay = "1"; // with no closeButtonDelayShowTimes
        border = base + "/img/frame.png"; // 404: the frame image never arrives
        load();
        Object view = show();
        assertEquals(View.VISIBLE, ((View) field(view, "_closeButton")).getVisibility());
        ((View) field(view, "_houseAdImageView")).performClick();
        await(() -> calls.contains("click"));
    }

    @Test
    public void clickOpensBrowserStoreInAppBrowserAndDeepLink() throws Exception {
        load();
        // Each tap acts on the ad loaded before it. This one taps the initial jumpType "2" ad with
        // no app installed, which opens /land in an outside activity and closes the ad.
        showAndTap("1");
        assertEquals(Uri.parse(base + "/land"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(calls.contains("close"));
        await(() -> hit("/dsp/click"));

        // Taps the jumpType "1" ad, which opens the store page for the package.
        showAndTap("3");
        assertEquals("market://details?id=" + PKG, shadowOf(app).getNextStartedActivity().getDataString());

        deepLink = "demo://open"; // for the ad preloaded after this tap
        // Taps the jumpType "3" ad, which opens /land in the overlay's own WebView instead of
        // another activity.
        Object view = showAndTap("2");
        View browser = (View) field(view, "_internetExplorerRelativeLayout");
        WebView web = (WebView) field(view, "_browserWebView");
        assertTrue(browser.isAttachedToWindow());
        assertEquals(base + "/land", shadowOf(web).getLastLoadedUrl());
        // Two history entries make back and forward possible. Each of the four buttons is clicked
        // once; close hides the browser with GONE.
        shadowOf(web).pushEntryToHistory(base + "/land");
        shadowOf(web).pushEntryToHistory(base + "/page2");
        for (String button : new String[]{"mBrowserRetreatButton", "mBrowserAdvanceButton", "mBrowserRefreshButton", "mBrowserCloseButton"}) {
            ((View) field(view, button)).performClick();
        }
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, browser.getVisibility());

        // With the package now installed, tapping the jumpType "2" ad follows its deep link in a
        // new task.
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(installed);
        showAndTap("2");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("demo://open", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        await(() -> events().containsAll(List.of("06", "10", "11", "12")));
    }

    @Test
    public void apkDownloadPausesContinuesCompletesAndInstalls() throws Exception {
        // On mobile data a tap on a download ad raises a dialog, and the positive button must be
        // pressed before the service is started.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        jumpType = "7";
        load();
        // Set before the tap, so the first APK request stalls after gateAt bytes.
        apkGate = new CountDownLatch(1);
        showAndTap("7");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        startService();
        String productId = base + "/app.apk";
        await(() -> broadcast(DownloadManager.CB_ACTION_START));
        // Pauses while the server is blocked. cancel_type 0 is the pause case here, and the .tmp
        // file stays shorter than the APK.
        app.sendBroadcast(new Intent(DownloadManager.AD_DOWNLOAD_CANCEL).putExtra("md5", productId).putExtra("cancel_type", 0));
        shadowOf(Looper.getMainLooper()).idle();
        apkGate.countDown();
        await(() -> broadcast(DownloadManager.CB_ACTION_PAUSE));
        String path = DownloadUtils.getApkPath(productId);
        assertTrue(new File(path + ".tmp").length() < apk.length);
        // Resumes the download. The product id rides in the URI fragment.
        app.sendBroadcast(new Intent(DownloadManager.AD_DOWNLOAD_CONTINUE_ACTION, Uri.fromParts("download://", "id", productId)));
        await(() -> broadcast(DownloadManager.CB_ACTION_COMPLETED));
        // A readable zip shows the resumed Range request was joined correctly to the paused part.
        try (ZipFile zip = new ZipFile(path)) {
            assertNotNull(zip.getEntry("classes.dex"));
        }
        await(() -> events().containsAll(List.of("41", "42", "43")));
        // Completion starts an install intent with the APK MIME type and posts a notification
        // titled with adName.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Demo", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Installing the ad's package reports the last install event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        await(() -> events().contains("44"));
    }

    @Test
    public void aResumeThatGetsTheWholeFileAndAPauseInTheLastChunkKeepTheApkWhole() throws Exception {
        jumpType = "0";
        load();
        apkGate = new CountDownLatch(1);
        showAndTap("0");
        startService();
        String productId = base + "/app.apk", path = DownloadUtils.getApkPath(productId);
        Intent pause = new Intent(DownloadManager.AD_DOWNLOAD_CANCEL).putExtra("md5", productId).putExtra("cancel_type", 0);
        // Waits for exactly gateAt bytes on disk, so the pause lands while the server is holding
        // the rest.
        await(() -> new File(path + ".tmp").length() == gateAt);
        app.sendBroadcast(pause);
        shadowOf(Looper.getMainLooper()).idle();
        apkGate.countDown();
        await(() -> broadcast(DownloadManager.CB_ACTION_PAUSE));
        rangeOk = false; // the resumed request gets the whole file with status 200 ...
        gateAt = apk.length - 1000; // ... held back before its last 1000 bytes
        apkGate = new CountDownLatch(1);
        app.sendBroadcast(new Intent(DownloadManager.AD_DOWNLOAD_CONTINUE_ACTION, Uri.fromParts("download://", "id", productId)));
        // The resumed whole-file response is held at apk.length - 1000 bytes.
        await(() -> new File(path + ".tmp").length() == gateAt);
        app.sendBroadcast(pause); // pause while the last chunk is on its way
        shadowOf(Looper.getMainLooper()).idle();
        apkGate.countDown();
        await(() -> broadcast(DownloadManager.CB_ACTION_COMPLETED));
        // An exact length shows the 200 resume neither appended a second copy onto the paused part
        // nor lost the last chunk.
        assertEquals(apk.length, new File(path).length());
    }

    @Test
    public void failedDownloadIsRetriedWhenWifiReturns() throws Exception {
        jumpType = "0";
        load();
        // The APK now answers 500, so the download raises the exception broadcast and never
        // completes.
        apkMode = "fail";
        showAndTap("0");
        startService();
        await(() -> broadcast(DownloadManager.CB_ACTION_EXCEPTION));
        assertFalse(broadcast(DownloadManager.CB_ACTION_COMPLETED));
        apkMode = "ok";
        // The network is still Wi-Fi, so the connectivity broadcast alone retries the failed
        // download.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> broadcast(DownloadManager.CB_ACTION_COMPLETED));
        assertTrue(new File(DownloadUtils.getApkPath(base + "/app.apk")).isFile());
    }

    @Test
    public void installFromTheNotificationKeepsEvents43And44ForTheNextInit() throws Exception {
        jumpType = "7";
        load();
        // The first ad keeps /app.apk. Only the ad preloaded after the first tap points at
        // /two.apk.
        apkPath = "/two.apk"; // the ad preloaded after the first tap
        for (int done = 1; done <= 2; done++) {
            showAndTap("7");
            startService();
            long completed = done;
            // Waits until the number of completed broadcasts equals the loop count, so the second
            // download really finishes.
            await(() -> shadowOf(app).getBroadcastIntents().stream().filter(i -> DownloadManager.CB_ACTION_COMPLETED.equals(i.getAction())).count() == completed);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String first = base + "/app.apk";
        // The first download's notification is found by its URL tag and id 0. Its content intent
        // is replayed into the service as a tap would do.
        Intent fromNotification = shadowOf(shadowOf(nm).getNotification(first, 0).contentIntent).getSavedIntent();
        Robolectric.buildService(ServiceManager.class, fromNotification).create().startCommand(0, 2);
        // Installing another package stores nothing new. Only installing PKG adds the second key,
        // and both keys belong to the first download.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of(first + "43"), app.getSharedPreferences("HouseAd", 0).getAll().keySet());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of(first + "43", first + "44"), app.getSharedPreferences("HouseAd", 0).getAll().keySet());

        // Simulates a fresh start. The next init sends the stored events and empties the HouseAd
        // preferences.
        resetSingletons();
        hits.clear();
        calls.clear();
        load();
        await(() -> events().containsAll(List.of("43", "44")));
        assertTrue(app.getSharedPreferences("HouseAd", 0).getAll().isEmpty());
    }

    @Test
    public void debugLogConfigAndNetworkExecute() throws Exception {
        sdk().setDebugLog(false);
        assertFalse(InterstitialHouseAdConfiguration.DEBUG_LOG);
        sdk().setDebugLog(true);
        // getConfig is null until init has fetched a config.
        assertNull(sdk().getConfig());
        load();
        assertEquals("key", sdk().getConfig().appkey);
        // configList holds the raw JSON text of the ad list.
        assertTrue(sdk().getConfig().configList.contains("\"requestId\":\"r1\""));

        AtomicReference<String> notice = new AtomicReference<>();
        NetworkExecute.getInstance().executorInstallNoticeConfigRequest(notice::set);
        NetworkExecute.getInstance().reportToDsp(app, base + "/dsp/ne");
        await(() -> notice.get() != null && hit("/dsp/ne"));
        assertEquals("notice", notice.get());

        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.firstInstallTime = ShadowSystem.currentTimeMillis(); // the clock the SDK reads
        // Installed at the SDK's current clock reads as a new user ("1"). Installed two days
        // earlier reads as "0".
        assertEquals("1", NetworkExecute.getInstance().isNewUser(app));
        self.firstInstallTime = ShadowSystem.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        assertEquals("0", NetworkExecute.getInstance().isNewUser(app));
    }
}

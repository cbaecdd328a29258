/*
 * Robolectric tests that drive the SDK's banner, interstitial, splash, native and rewarded video
 * formats, plus its landing page activity, against an HttpServer on 127.0.0.1. setUp starts the
 * server on a free port, points AdUtils.baseUrl at its /ad path, builds a focused Activity and
 * passes it to LorrilioController.init. Each test stores JSON replies in replies, keyed by slot
 * id, then starts loads and waits with await until the Recorder has logged callbacks and hits has
 * logged request paths. The reply, network and imageAd helpers build that JSON with "H/" in place
 * of the server address, and the handler swaps in the live host when it serves a reply.
 */
package org.lorrilio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.ads.LorrilioController;
import org.lorrilio.adcore.ads.RewardedAdActivity;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.BannerCostumEvent;
import org.lorrilio.adcore.ads.internal.AdCoreUtils;
import org.lorrilio.adcore.ads.internal.CrossIconView;
import org.lorrilio.adcore.ads.internal.nuts.EncodedImages;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.ads.render.AdContainerView;
import org.lorrilio.adcore.ads.render.BannerRenderer;
import org.lorrilio.adcore.ads.render.NativeRenderer;
import org.lorrilio.adcore.ads.render.RewardedVideoRenderer;
import org.lorrilio.adcore.utils.AdUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** org.lorrilio's ad formats, run against an ad server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LorrilioAdsTest {

	/**
	 * Created in each setUp on a port the OS chooses and stopped in tearDown, so no test sees
	 * another's server.
	 */
	private HttpServer server;
	/**
	 * Set only after the server has started, because the port is known only once it is bound; used
	 * both to fill in "H/" and to build expected URLs.
	 */
	private String host;
	/**
	 * Every request's path and query, in order of arrival; the server thread adds to it while the
	 * test thread reads it, hence the synchronized list.
	 */
	private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * JSON served for /ad requests, keyed by their slotid parameter; a slot with no entry gets a
	 * 500, which the http500 cases rely on, and tests swap entries between loads.
	 */
	private final Map<String, String> replies = new ConcurrentHashMap<>();
	/**
	 * Shared listener for most tests; tests that need separate counts make their own Recorder.
	 */
	private final Recorder events = new Recorder();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port, so parallel runs don't collide.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			hits.add(uri);
			byte[] body = new byte[0];
			int status = 200;
			// Ad requests are answered from replies; the other paths below serve tracker, image,
			// video and apk requests, and any unknown path gets an empty 200.
			if (uri.startsWith("/ad?")) {
				String reply = replies.get(Uri.parse(uri).getQueryParameter("slotid"));
				if (reply == null)
					status = 500;
				else
					body = reply.replace("H/", host + "/").getBytes("UTF-8");
			} else if (uri.startsWith("/img.png")) {
				// Serves the SDK's own close icon, decoded from Base64, so the banner's image
				// download receives real image bytes.
				body = Base64.decode(EncodedImages.CLOSE_ICON, Base64.NO_WRAP);
			} else if (uri.startsWith("/v.mp4") || uri.startsWith("/app.apk")) {
				// The video and apk only need to download and be cached; playback is simulated
				// later through ShadowMediaPlayer.
				body = "not really media".getBytes("UTF-8");
			}
			// HttpServer takes -1 to mean no body, while 0 would start chunked output; so empty
			// replies, including the 500s, must send -1.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			// Closing the body stream ends the exchange; without it the client would wait for more
			// data.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		// Points the SDK's ad requests at this server; the banner test expects them as
		// /ad?slotid=...&sw=...
		AdUtils.baseUrl = host + "/ad";
		// setup() takes the activity through create, start and resume, and it gets window focus
		// before the SDK is initialised with it.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		LorrilioController.init(activity, false);
	}

	@After
	public void tearDown() {
		// A delay of 0 stops at once rather than waiting for open exchanges.
		server.stop(0);
	}

	/** A reply of one or more networks; "H/" stands for the test server. */
	private static String reply(int slotType, String settings, String... networks) {
		// The settings argument is spliced in before nofill_urls, so it must be empty or end in a
		// comma; reply(1, "", n) gives
		// {"code":0,"slot_type":1,"settings":{"nofill_urls":["H/t/slotnofill"]},"ad_networks":[n]}.
		// The tests use types 1 to 5 for banner, interstitial, splash, native and rewarded slots.
		return "{\"code\":0,\"slot_type\":" + slotType + ",\"settings\":{" + settings
				+ "\"nofill_urls\":[\"H/t/slotnofill\"]},\"ad_networks\":[" + String.join(",", networks) + "]}";
	}

	private static String network(String adapter, String... ads) {
		// The nofill URL carries the adapter name, so a test can tell which network reported no
		// fill, as in /t/nofill?a=com.example.Missing&ext1=noad.
		return "{\"adapter\":\"" + adapter + "\",\"imp_urls\":[\"H/t/imp\"],\"clk_urls\":[\"H/t/clk\"],"
				+ "\"fill_urls\":[\"H/t/fill\"],\"nofill_urls\":[\"H/t/nofill?a=" + adapter + "\"],\"data\":{\"ads\":["
				+ String.join(",", ads) + "]}}";
	}

	private static String imageAd(String more) {
		// The action_url holds the _PBMX_ macro, which the tap test expects replaced by -1; more
		// must start with a comma when it isn't empty.
		return "{\"type\":\"image\",\"image_url\":\"H/img.png\",\"title\":\"T\",\"action_type\":1,"
				+ "\"action_url\":\"H/lp?x=_PBMX_\",\"click_trackers\":[\"H/t/ctrk\"],"
				+ "\"exposure_trackers\":[\"H/t/expo\"],\"display_trackers\":[\"H/t/disp\"]" + more + "}";
	}

	/**
	 * Each of up to 400 rounds advances the main looper 50 ms of fake time and sleeps 20 ms of
	 * real time for the server and download threads, so a wait spans up to 20 s of looper time and
	 * about 8 s of real time; on timeout it fails and shows the events and hits seen.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue("timed out; events " + events.list + ", hits " + hits, condition.getAsBoolean());
	}

	/**
	 * Matches on a prefix of path and query; iterating a synchronized list needs its lock held by
	 * hand, which is why the loop runs inside it.
	 */
	private boolean hit(String prefix) {
		synchronized (hits) {
			for (String h : hits)
				if (h.startsWith(prefix))
					return true;
		}
		return false;
	}

	/**
	 * Lays the banner out full width and 200 px tall (-1 is MATCH_PARENT) before loading, then
	 * returns once onAdPlay has been recorded.
	 */
	private LorrilioBannerView showBanner(String slot) throws Exception {
		FrameLayout layout = new FrameLayout(activity);
		LorrilioBannerView banner = new LorrilioBannerView(activity, slot);
		layout.addView(banner, new FrameLayout.LayoutParams(-1, 200));
		activity.setContentView(layout);
		banner.setAdListener(events);
		banner.loadAd();
		await(() -> events.has("onAdPlay"));
		return banner;
	}

	/**
	 * Depth-first, parent before children; returns the first view of the given type, or null when
	 * none is found.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The last child of the banner's rendered ad, the top-most view, which the tap test clicks in
	 * place of a user's tap.
	 */
	private static View overlay(ViewGroup banner) {
		ViewGroup ad = (ViewGroup) banner.getChildAt(0);
		return ad.getChildAt(ad.getChildCount() - 1);
	}

	@Test
	public void initKeepsTheContextForCacheAndPrefs() {
		AdCoreUtils.saveValue("k", "v");
		assertEquals("v", AdCoreUtils.getValue("k"));
		// The cache path depends on the context that init received.
		assertTrue(AdUtils.getCachePath("http://x/v.mp4").startsWith(activity.getExternalCacheDir().getPath()));
	}

	@Test
	public void bannerShowsInItsLayoutIsExposedAndRefreshes() throws Exception {
		// b1's settings ask for a refresh after 1 s from slot b2, so a second onAdPlay and a b2
		// request must follow the first show.
		replies.put("b1", reply(1, "\"refresh\":{\"interval\":1,\"next_slotid\":\"b2\"},", network("LORRILIO", imageAd(""))));
		replies.put("b2", reply(1, "", network("LORRILIO", imageAd(""))));
		LorrilioBannerView banner = showBanner("b1");
		assertTrue(hit("/ad?slotid=b1&sw="));
		assertTrue(banner.getChildAt(0) instanceof AdContainerView);
		// The image must be fetched and the display tracker fired once the ad is drawn.
		await(() -> hit("/img.png") && hit("/t/disp"));
		await(() -> events.has("onAdExposured") && hit("/t/imp") && hit("/t/expo") && hit("/t/fill"));
		View first = banner.getChildAt(0);
		// The second onAdPlay comes from the refresh, since nothing else loads again.
		await(() -> events.count("onAdPlay") == 2);
		assertTrue(hit("/ad?slotid=b2"));
		// The refreshed ad replaces the old view rather than being added beside it.
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) != first);
	}

	@Test
	public void interstitialShowsInADialogThatItsCloseIconCloses() throws Exception {
		replies.put("i1", reply(2, "", network("LORRILIO", imageAd(""))));
		LorrilioInterstitialView view = new LorrilioInterstitialView(activity, "i1");
		view.setAdListener(events);
		view.loadAd();
		await(() -> events.has("onAdPlay"));
		// Only called after onAdPlay, once the ad is ready to show.
		view.showInterstitial();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		await(() -> events.has("onAdExposured"));
		// The close icon is found by its "lorrilio" tag; its click dismisses the dialog and
		// reports onAdClosed before returning.
		dialog.getWindow().getDecorView().findViewWithTag("lorrilio").performClick();
		assertFalse(dialog.isShowing());
		assertTrue(events.has("onAdClosed"));
	}

	@Test
	public void splashShowsInTheContainerWithSkipAndClosesOnceBySkipOrCountdown() throws Exception {
		replies.put("s1", reply(3, "", network("LORRILIO", imageAd(""))));
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		new LorrilioSplashView(activity, "s1", container, events);
		await(() -> events.has("onAdExposured"));
		ViewGroup ad = (ViewGroup) container.getChildAt(0);
		// The skip label is the last child of the ad view the splash adds to the container.
		TextView skip = (TextView) ad.getChildAt(ad.getChildCount() - 1);
		assertEquals("跳过", skip.getText().toString());
		skip.performClick();
		// A second splash, exposed later, closes by its countdown; by then the skipped one's would have too.
		Recorder second = new Recorder();
		FrameLayout other = new FrameLayout(activity);
		activity.setContentView(other);
		new LorrilioSplashView(activity, "s1", other, second);
		// await advances the looper, so the second splash's countdown runs out here without a tap.
		await(() -> second.has("onAdClosed"));
		assertEquals(1, events.count("onAdClosed"));
	}

	@Test
	public void nativeAdsReachTheListener() throws Exception {
		replies.put("n1", reply(4, "", network("LORRILIO", imageAd(",\"tracking_urls\":[\"H/t/track\"]"),
				"{\"title\":\"second\"}")));
		// Two ads: the first with a tracking URL, the second with only a title.
		LorrilioNativeAds ads = new LorrilioNativeAds(activity, "n1", events);
		// A count of 0 is sent as adcount=1, as the next check shows.
		ads.loadAd(0);
		await(() -> events.nativeAds != null);
		// hits.get(0) is n1's request, since this test has made no other request before it.
		assertTrue(hit("/ad?slotid=n1") && hits.get(0).endsWith("&adcount=1"));
		assertEquals(2, events.nativeAds.size());
		assertEquals("second", events.nativeAds.get(1).ad.title);
		await(() -> hit("/t/track") && hit("/t/fill"));
		// A reply with code 1 is reported to native listeners as "no ad".
		replies.put("n0", "{\"code\":1}");
		new LorrilioNativeAds(activity, "n0", events).loadAd(1);
		await(() -> events.has("onLoadAdFailed:no ad"));
		// A network whose data has no ads list is reported as "load ad failed".
		replies.put("nx", reply(4, "", "{\"adapter\":\"LORRILIO\",\"data\":{}}"));
		new LorrilioNativeAds(activity, "nx", events).loadAd(1);
		await(() -> events.has("onLoadAdFailed:load ad failed"));
	}

	@Test
	public void rewardedVideoIsCachedPlayedRewardedAndOpensItsLandingPage() throws Exception {
		// event_url's _PBACT_ macro is filled with the event name, giving hits such as
		// /ev?a=rv.download.start; isShowClose asks for the close icon during playback.
		replies.put("r1", reply(5, "\"isShowClose\":true,", network("LORRILIO", "{\"media_url\":\"H/v.mp4\","
				+ "\"event_url\":\"H/ev?a=_PBACT_\",\"landing_page_url\":\"H/lp\",\"tracking_urls\":[\"H/t/track\"]}")));
		String path = AdUtils.getCachePath(host + "/v.mp4");
		// Deleting any cached copy forces the load to download the video again.
		new File(path).delete();
		LorrilioRewardedVideoAd ad = new LorrilioRewardedVideoAd(activity, "r1");
		ad.setAdListener(events);
		ad.loadAd();
		await(() -> events.has("onAdLoaded"));
		assertTrue(events.has("onInitializationSucceeded") && ad.isInitialized() && ad.isVideoLoaded());
		assertTrue(new File(path).exists());
		await(() -> hit("/ev?a=rv.download.start") && hit("/ev?a=rv.download.end&ext1=") && hit("/t/fill"));

		// Robolectric records the started intent but doesn't run the activity, so it is built by
		// hand from that intent.
		ad.showVideo();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RewardedAdActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<RewardedAdActivity> player = Robolectric.buildActivity(RewardedAdActivity.class, intent).setup();
		// The shadow player needs media info for the path: 3000 ms long, prepared with no delay;
		// the play end event later reports ext1=3000.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(path);
		mp.prepare();
		// Preparation is simulated by calling onPrepared directly, which starts playback and
		// reports onVideoStarted.
		player.get().onPrepared(mp);
		assertTrue(events.has("onVideoStarted"));
		// Back is consumed during playback rather than leaving the player.
		assertTrue(player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		View close = find(player.get().getWindow().getDecorView(), CrossIconView.class);
		assertFalse(close.isClickable());
		// Five seconds of looper time make the close icon clickable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(close.isClickable());
		// Completion grants the reward, opens the landing page and finishes the player.
		player.get().onCompletion(mp);
		assertTrue(events.has("onRewarded") && events.has("onAdOpened") && player.get().isFinishing());
		Intent landing = shadowOf(player.get()).getNextStartedActivity();
		// The landing page URL travels in the ADEAZ_DATA_URL extra.
		assertEquals(host + "/lp", landing.getStringExtra("ADEAZ_DATA_URL"));
		player.destroy();
		// The landing page reports the close. Shown again and closed early with the X, it closes once.
		assertEquals(0, events.count("onAdClosed"));
		// The ad is shown again from the cached video without another load.
		ad.showVideo();
		player = Robolectric.buildActivity(RewardedAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		player.get().onPrepared(mp);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		find(player.get().getWindow().getDecorView(), CrossIconView.class).performClick();
		assertTrue(player.get().isFinishing());
		player.destroy();
		assertEquals(1, events.count("onAdClosed"));
		// Events and the impression tracker are sent asynchronously, so they are awaited after
		// both showings.
		await(() -> hit("/ev?a=rv.close&ext1=") && hit("/ev?a=rv.play.start&ext1=") && hit("/ev?a=rv.play.end&ext1=3000") && hit("/ev?a=rv.lp")
				&& hit("/t/imp"));
	}

	@Test
	public void appActivityShowsThePageAndClosesWhenHistoryRunsOut() throws Exception {
		// The page reads its click URLs and adapter from static fields, so they are set before the
		// activity is built.
		AppActivity.setData(new RenderAd(new JSONObject("{\"click_urls\":[\"" + host + "/t/lpclick\"]}")));
		LorrilioRewardedVideoAd owner = new LorrilioRewardedVideoAd(activity, "x");
		owner.setAdListener(events);
		AppActivity.setAdapter(owner.new CustomEventAdapterListener() {
			public void onAdLoaded() {}
			public void onAdFailed(String reason) {}
			public void onAdOpened() {}
			public void onAdLeftApplication() {}
			public void onAdClicked() {}
			// Only onAdClosed is forwarded, so close reports are the one thing this test counts.
			public void onAdClosed() { events.onAdClosed(); }
		});
		Intent intent = new Intent(activity, AppActivity.class).putExtra("ADEAZ_DATA_URL", host + "/page")
				.putExtra("ADEAZ_DATA_ORI", 1);
		// Landscape qualifiers make the screen's width its longer side.
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
		AppActivity page = controller.get();
		// Opened from a landscape screen, the title still fits between the buttons of the portrait page.
		DisplayMetrics dm = page.getResources().getDisplayMetrics();
		// The title's width plus two button widths must fit in the shorter screen side.
		assertTrue(page.titleBar.getChildAt(1).getLayoutParams().width + 2 * page.titleBar.getChildAt(0).getLayoutParams().width
				<= Math.min(dm.widthPixels, dm.heightPixels));
		// The flag is set while the page exists and cleared on destroy.
		assertTrue(AppActivity.isAppActivityOpening());
		assertEquals(host + "/page", shadowOf(page.webView).getLastLoadedUrl());
		shadowOf(page.webView).getWebChromeClient().onReceivedTitle(page.webView, "Page title");
		shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 60);
		assertNotNull(page.titleBar);
		// Moving to another URL fires the click_urls tracker.
		shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, host + "/next");
		await(() -> hit("/t/lpclick"));
		// With no history left, back finishes the page and reports one close.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		assertTrue(page.isFinishing());
		assertEquals(1, events.count("onAdClosed"));
		controller.destroy();
		assertFalse(AppActivity.isAppActivityOpening());
	}

	@Test
	public void tapOpensDeeplinkAppActivityOrDownloadsTheApk() throws Exception {
		replies.put("web", reply(1, "", network("LORRILIO", imageAd(""))));
		replies.put("deep", reply(1, "", network("LORRILIO", imageAd(",\"deeplink_url\":\"lorrilio-test://open\","
				+ "\"deeplink_trackers\":[\"H/t/deep?x=_PBMX_\"]"))));
		replies.put("apk", reply(1, "", network("LORRILIO", "{\"type\":\"image\",\"image_url\":\"H/img.png\","
				+ "\"action_type\":2,\"action_url\":\"H/app.apk\",\"click_trackers\":[\"H/t/apkclick\"]}")));
		// Registers an app that resolves the deeplink, so the SDK finds a handler for it.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.name = "DeepLinkActivity";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.packageName = app.activityInfo.applicationInfo.packageName = "com.example.deep";
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lorrilio-test://open")), app);
		// The apk download needs mounted external storage, the write permission and a connected
		// network, set up below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		LorrilioBannerView banner = showBanner("web");
		assertFalse(events.has("onAdExposured")); // a tap before the exposure counts too
		overlay(banner).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), web.getComponent().getClassName());
		// The _PBMX_ macro in the action URL is replaced by -1 before the page opens.
		assertEquals(host + "/lp?x=-1", web.getStringExtra("ADEAZ_DATA_URL"));
		assertTrue(events.has("onAdClicked"));

		events.list.clear();
		banner = showBanner("deep");
		await(() -> events.has("onAdExposured"));
		overlay(banner).performClick();
		// With a handler installed, the deeplink is opened directly instead of the landing page.
		assertEquals("lorrilio-test://open", shadowOf(activity).getNextStartedActivity().getDataString());

		events.list.clear();
		shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		banner = showBanner("apk");
		await(() -> events.has("onAdExposured"));
		overlay(banner).performClick();
		// An apk ad asks for confirmation before downloading.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertEquals("是否下载该应用?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button starts the download and fires the click, deeplink and network
		// trackers.
		await(() -> hit("/app.apk") && hit("/t/apkclick") && hit("/t/deep?x=-1") && hit("/t/ctrk") && hit("/t/clk"));
		assertTrue(events.has("onAdClicked"));
	}

	/** A network named by the server, loaded by class name. */
	public static class CustomBanner implements BannerCostumEvent {
		View view;

		@Override
		public void requestBannerAd(Context context, AdapterListener listener, JSONObject data,
				Map<String, String> extras, JSONObject settings) {
			view = new TextView(context);
			((TextView) view).setText(data.optString("text"));
			listener.onAdPreDraw();
			listener.onAdPlay();
		}

		@Override
		public View getBannerView() {
			return view;
		}

		@Override
		public void onDestroy() {
		}
	}

	@Test
	public void customEventNamedByTheServerIsLoadedAfterAMissingOne() throws Exception {
		// The first network names a missing class, so the SDK reports its no fill and moves on to
		// the custom one.
		replies.put("c1", reply(1, "", "{\"adapter\":\"com.example.Missing\",\"nofill_urls\":[\"H/t/nofill\"]}",
				"{\"adapter\":\"" + CustomBanner.class.getName() + "\",\"data\":{\"text\":\"custom\"},"
						+ "\"fill_urls\":[\"H/t/fill\"]}"));
		LorrilioBannerView banner = showBanner("c1");
		// The custom network's TextView becomes the banner's only child.
		assertEquals("custom", ((TextView) banner.getChildAt(0)).getText().toString());
		// The missing network's nofill URL has no query, yet ext1=noad is appended after an
		// ampersand.
		await(() -> hit("/t/nofill&ext1=noad") && hit("/t/fill"));
		assertFalse(events.has("onLoadAdFailed"));
	}

	@Test
	public void aSecondRewardedAdIsLoadedByItsOwnVideoAndShowsFromOnAdLoaded() throws Exception {
		replies.put("r1", reply(5, "", network("LORRILIO", "{\"media_url\":\"H/v.mp4\",\"event_url\":\"H/ev?a=_PBACT_\"}")));
		LorrilioRewardedVideoAd first = new LorrilioRewardedVideoAd(activity, "r1");
		first.setAdListener(events);
		first.loadAd();
		await(() -> events.has("onAdLoaded"));
		// A second ad of the cached video is not loaded before its own load, and shows from onAdLoaded.
		List<Boolean> loadedAtInit = new ArrayList<>();
		LorrilioRewardedVideoAd second = new LorrilioRewardedVideoAd(activity, "r1");
		Recorder host = new Recorder() {
			// Records whether the second ad claims a loaded video at initialisation, before its
			// own load finishes.
			public void onInitializationSucceeded() { loadedAtInit.add(second.isVideoLoaded()); }
			// Showing from inside onAdLoaded must already start the player.
			public void onAdLoaded() { super.onAdLoaded(); second.showVideo(); }
		};
		second.setAdListener(host);
		second.loadAd();
		await(() -> host.has("onAdLoaded"));
		assertEquals(List.of(false), loadedAtInit);
		assertEquals(RewardedAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerDestroyStopsItsRefreshAndRenderersDestroyBeforeOrAfterAFailedRequest() throws Exception {
		replies.put("d1", reply(1, "\"refresh\":{\"interval\":1,\"next_slotid\":\"d2\"},", network("LORRILIO", imageAd(""))));
		LorrilioBannerView banner = showBanner("d1");
		await(() -> events.has("onAdExposured"));
		banner.onDestroy(); // its 1 s refresh countdown stops
		// Waits in real time past the 1 s refresh interval, then checks that no d2 request went
		// out.
		Thread.sleep(2500);
		assertFalse(hit("/ad?slotid=d2"));

		// Renderers destroyed before a request, or after one that failed, throw nothing.
		new BannerRenderer().onDestroy();
		new NativeRenderer().onDestroy();
		LorrilioRewardedVideoAd owner = new LorrilioRewardedVideoAd(activity, "x");
		owner.setAdListener(events);
		RewardedVideoRenderer rewarded = new RewardedVideoRenderer();
		// Empty data gives the renderer nothing to load, so it reports onInitializationFailed to
		// the owner's listener.
		rewarded.initialize(activity, owner.new CustomEventAdapterListener() {
			public void onAdLoaded() {}
			public void onAdFailed(String reason) {}
			public void onAdOpened() {}
			public void onAdLeftApplication() {}
			public void onAdClicked() {}
			public void onAdClosed() {}
		}, new JSONObject(), null, "LORRILIO");
		assertTrue(events.has("onInitializationFailed"));
		rewarded.onDestroy();
	}

	@Test
	public void noFillAndFailuresReachTheListeners() throws Exception {
		// A code 1 reply reaches a banner listener as onNoAd.
		replies.put("nofill", "{\"code\":1}");
		// The only network names a missing class, so the slot fails and fires both the slot and
		// the network nofill trackers.
		replies.put("allfail", reply(2, "", network("com.example.Missing")));
		LorrilioBannerView banner = new LorrilioBannerView(activity, "nofill");
		banner.setAdListener(events);
		banner.loadAd();
		await(() -> events.has("onNoAd"));

		LorrilioInterstitialView inter = new LorrilioInterstitialView(activity, "allfail");
		inter.setAdListener(events);
		inter.loadAd();
		await(() -> events.has("onLoadAdFailed") && hit("/t/slotnofill") && hit("/t/nofill?a=com.example.Missing&ext1=noad"));
		// Loaded again, it tries the networks from the first one: an ad now, then a failure again.
		replies.put("allfail", reply(2, "", network("LORRILIO", imageAd(""))));
		inter.loadAd();
		await(() -> events.has("onAdPlay"));
		// The failing reply is restored, so the third load must fail again after a success.
		replies.put("allfail", reply(2, "", network("com.example.Missing")));
		inter.loadAd();
		await(() -> events.count("onLoadAdFailed") == 2);

		events.list.clear();
		// No reply exists for http500, so each format gets a 500 and reports its own failure
		// callback: onLoadAdFailed, onAdFailedToLoad and the native reason.
		LorrilioBannerView broken = new LorrilioBannerView(activity, "http500");
		broken.setAdListener(events);
		broken.loadAd();
		LorrilioRewardedVideoAd rewarded = new LorrilioRewardedVideoAd(activity, "http500");
		rewarded.setAdListener(events);
		rewarded.loadAd();
		new LorrilioNativeAds(activity, "http500", events).loadAd(1);
		await(() -> events.has("onLoadAdFailed") && events.has("onAdFailedToLoad") && events.has("onLoadAdFailed:load ad failed"));
		assertFalse(rewarded.isVideoLoaded());
	}

	/** Records the app's callbacks by name. */
	static class Recorder implements LorrilioAdListener, LorrilioRewardedVideoAdListener, NativeAdListener {
		/**
		 * Callback names in call order; synchronized because has and count run on the test thread
		 * while callbacks add.
		 */
		final List<String> list = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Volatile because the native callback stores the list and await reads it on the test
		 * thread.
		 */
		volatile List<NativeAdData> nativeAds;

		boolean has(String name) {
			return list.contains(name);
		}

		int count(String name) {
			return Collections.frequency(list, name);
		}

		public void onNoAd() { list.add("onNoAd"); }
		public void onAdPlay() { list.add("onAdPlay"); }
		public void onAdClosed() { list.add("onAdClosed"); }
		public void onAdClicked() { list.add("onAdClicked"); }
		public void onAdPreDraw() { list.add("onAdPreDraw"); }
		public void onAdExposured() { list.add("onAdExposured"); }
		public void onAdTimeout() { list.add("onAdTimeout"); }
		public void onLoadAdFailed() { list.add("onLoadAdFailed"); }
		public void onLandingPageOpened() { list.add("onLandingPageOpened"); }
		public void onVideoError() { list.add("onVideoError"); }
		public void onInitializationSucceeded() { list.add("onInitializationSucceeded"); }
		public void onInitializationFailed() { list.add("onInitializationFailed"); }
		public void onAdLoaded() { list.add("onAdLoaded"); }
		public void onAdOpened() { list.add("onAdOpened"); }
		public void onVideoStarted() { list.add("onVideoStarted"); }
		public void onRewarded() { list.add("onRewarded"); }
		public void onAdFailedToLoad() { list.add("onAdFailedToLoad"); }
		public void onAdLeftApplication() { list.add("onAdLeftApplication"); }
		/**
		 * Native ads are stored for inspection rather than logged by name.
		 */
		public void onAdLoaded(List<NativeAdData> ads) { nativeAds = ads; }
		/**
		 * The reason follows a colon, so tests can tell "no ad" from "load ad failed".
		 */
		public void onLoadAdFailed(String reason) { list.add("onLoadAdFailed:" + reason); }
	}
}

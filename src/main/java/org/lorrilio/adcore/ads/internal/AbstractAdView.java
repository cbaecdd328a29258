/*
 * Base view for one ad slot that holds the slot's response and the network's tracking data, drives
 * a network adapter, and reports fill, no-fill, impression and click events by fetching the
 * network's tracking URLs through the shared HttpTaskQueue. Adapter events reach the inner
 * listener, which records tracking and hands events on to the app's listeners; an exposure also
 * starts the refresh countdown. refresh and doCount share one single-thread scheduler field, and
 * starting either shuts down the one already running, so only one countdown runs at a time. The
 * tracking methods need adTrackingData, or response for trackNoFillUrls, set first; otherwise the
 * exception is swallowed and nothing is sent.
 */
package org.lorrilio.adcore.ads.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.FrameLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;
import org.lorrilio.adcore.ads.internal.nuts.AdNetwork;
import org.lorrilio.adcore.ads.internal.nuts.AdSlot;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.TrackingCallback;
import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;

public abstract class AbstractAdView extends FrameLayout {

  public Activity activity;
  public boolean ready = false;
  public AdSlot response;
  public AdNetwork adTrackingData;
  public CustomEventAdapter adapter, fallbackAdapter;
  public AdapterListener adapterListener;
  public RewardedVideoAdAdapterListener rewardedAdapterListener;
  public LorrilioAdListener adListener;
  public LorrilioRewardedVideoAdListener rewardedAdListener;
  protected String slotId;
  /**
   * These flags make trackFill and trackImpressions send at most once per view. Each is set only
   * after every URL is queued, so an exception mid-loop leaves it false and a later call sends the
   * whole list again.
   */
  private boolean fillTracked = false, impressionTracked = false;
  public int counter = 0;

  protected ScheduledExecutorService scheduler = null;
  /**
   * refresh's task lowers this by one per focused second and fires only when it reaches exactly 0.
   * Left at -1 it goes to -2, -3 and so on, so a refresh happens only if a positive value is set
   * first.
   */
  protected int refreshCountdown = -1;
  /**
   * doCount's first tick runs at once: 5 becomes 4, 3, 2, 1 and then 0 on the fifth tick, so
   * onCountdown fires about four seconds after doCount. doCount does not reset this value.
   */
  protected int countdownSeconds = 5;
  protected JSONObject extras;
  public boolean refreshEnabled = false;
  protected String refreshSlotId;
  public boolean adShown = false;
  public boolean allNetworksFailed = false;

  public AbstractAdView(Activity activity, String slotId) {
    super(activity);
    this.activity = activity;
    this.slotId = slotId;
  }

  /**
   * shutdown stops any further countdown ticks; a tick already running still finishes.
   */
  public void onDestroy() {
    if (adapter != null) {
      adapter.onDestroy();
    }
    if (scheduler != null) {
      scheduler.shutdown();
    }
  }

  // Track Impressions
  public final void trackImpressions() {

    if (!impressionTracked) {
      try {
        for (int i = 0; i < adTrackingData.impressionUrls.length(); i++) {
          String impUrl = adTrackingData.impressionUrls.optString(i);
          // The cast holds because the constructor hands an Activity to the view, so getContext
          // returns that activity.
          HttpTaskQueue.getInstance().fetch(impUrl, new TrackingCallback((Activity) getContext()));
        }
        impressionTracked = true;
      } catch (Exception exception) {}
    }
  }

  // Track click
  public final void trackClicks() {
    try {

      for (int i = 0; i < adTrackingData.clickUrls.length(); i++) {
        // Every call sends all click URLs again, with no once-only flag. Each position placeholder
        // is sent as -1.
        String clkUrl = adTrackingData.clickUrls.optString(i).replace("_PBMX_", "-1").replace("_PBMY_", "-1")
            .replace("_PBCX_", "-1").replace("_PBCY_", "-1");
        HttpTaskQueue.getInstance().fetch(clkUrl, new TrackingCallback((Activity) getContext()));
      }

    } catch (Exception exception) {}
  }

  // Track no fill
  public final void trackNoFill(String reason) {
    StringBuffer url = new StringBuffer();
    try {
      JSONArray noFillUrls = adTrackingData.noFillUrls;
      for (int i = 0; i < noFillUrls.length(); i++) {
        // The buffer is reused for each URL, so it is cleared first. For example, the reason
        // "noad" turns the URL into that URL followed by "&ext1=noad".
        url.setLength(0);
        url.append(noFillUrls.optString(i)).append("&ext1=" + reason);
        HttpTaskQueue.getInstance().fetch(url.toString(), new TrackingCallback((Activity) getContext()));
      }
    } catch (Exception exception) {}
  }

  // Track fill
  public final void trackFill() {
    if (!fillTracked) {
      try {
        JSONArray fillUrls = adTrackingData.fillUrls;
        for (int i = 0; i < fillUrls.length(); i++) {
          String url = fillUrls.optString(i);
          HttpTaskQueue.getInstance().fetch(url, new TrackingCallback((Activity) getContext()));
        }
        fillTracked = true;
      } catch (Exception exception) {}
    }
  }

  // Track no fill from the slot response settings
  public final void trackNoFillUrls() {
    try {
      // This reads its list from the slot response settings, not from adTrackingData. If the key
      // is absent, optJSONArray gives null, the loop throws, the catch swallows it, and nothing is
      // sent.
      JSONArray noFillUrls = response.settings.optJSONArray("nofill_urls");
      for (int i = 0; i < noFillUrls.length(); i++) {
        String clkUrl = noFillUrls.optString(i);
        HttpTaskQueue.getInstance().fetch(clkUrl, new TrackingCallback((Activity) getContext()));
      }
    } catch (Exception exception) {}
  }

  /**
   * Called from the scheduler's own thread, not the UI thread, once the refresh countdown reaches
   * 0.
   */
  public void onRefresh(String nextSlotid) {
    // For overriding
  }

  /**
   * Called from the scheduler thread when doCount's countdown reaches 0.
   */
  public void onCountdown() {
    // For overriding
  }

  public void refresh() {

    if (refreshEnabled) {

      try {

        final AbstractAdView view = this;
        final Runnable runnableUi = new Runnable() {

          @SuppressLint("NewApi")
          @Override
          public final void run() {
            // Seconds count only while the activity's window has focus, so the countdown pauses
            // when focus is lost. It is stopped for good once the activity is finishing.
            if (view.activity.hasWindowFocus()) {
              view.refreshCountdown--;
              if (view.refreshCountdown == 0 && scheduler != null) {
                scheduler.shutdown();
                onRefresh(refreshSlotId);
              }
            } else {
              if (view.activity.isFinishing() && scheduler != null) {
                scheduler.shutdown();
              }
            }
          }
        };

        // Replacing the scheduler stops whichever countdown was running, including one started by
        // doCount.
        if (scheduler != null)
          scheduler.shutdown();
        scheduler = Executors.newScheduledThreadPool(1);
        // The first tick comes one second after refresh, and each later tick one second after the
        // previous tick ends.
        scheduler.scheduleWithFixedDelay(runnableUi, 1, 1, TimeUnit.SECONDS);
      } catch (Exception exception) {}
    }
  }

  public void doCount() {

    // Only the "LORRILIO" adapter, matched case-insensitively, starts this countdown.
    if (adTrackingData.adapter.equalsIgnoreCase("LORRILIO")) {

      try {

        final AbstractAdView view = this;
        final Runnable runnableUi = new Runnable() {

          @SuppressLint("NewApi")
          @Override
          public final void run() {
            if (view.activity.hasWindowFocus()) {
              view.countdownSeconds--;
              if (view.countdownSeconds == 0 && scheduler != null) {
                scheduler.shutdown();
                onCountdown();
              }
            } else {
              if (view.activity.isFinishing() && scheduler != null) {
                scheduler.shutdown();
              }
            }
          }
        };

        if (scheduler != null)
          scheduler.shutdown();
        scheduler = Executors.newScheduledThreadPool(1);
        // A delay of 0 makes the first decrement happen straight away, unlike refresh.
        scheduler.scheduleWithFixedDelay(runnableUi, 0, 1, TimeUnit.SECONDS);
      } catch (Exception exception) {}
    }
  }

  /**
   * The views' listener for their adapter's events. A view writes the six abstract methods; the
   * rest are handed on here to the app's listener, with the network's tracking, the banner refresh
   * and the rewarded events.
   */
  public abstract class CustomEventAdapterListener implements AdapterListener, RewardedVideoAdAdapterListener {

    public abstract void onAdLoaded();

    public abstract void onAdFailed(String reason);

    public abstract void onAdOpened();

    public abstract void onAdLeftApplication();

    /**
     * A no-ad event is tracked as no-fill with reason "noad" before the failure is reported.
     */
    @Override
    public void onNoAd() {
      trackNoFill("noad");
      onAdFailed("no ad");
    }

    @Override
    public void onLoadAdFailed() {
      onAdFailed("load ad failed");
    }

    @Override
    public void onAdParamsError() {
      onAdFailed("params error");
    }

    @Override
    public void onAdPreDraw() {
      if (adListener != null)
        adListener.onAdPreDraw();
    }

    @Override
    public void onAdPlay() {
      // Playback counts as the fill, and trackFill's flag keeps a repeated play from sending fill
      // tracking again.
      trackFill();
      onAdLoaded();
    }

    @Override
    public void onAdExposured() {
      // The impression is sent at most once, then the app is told, then refresh starts, which does
      // nothing unless refreshEnabled is true.
      trackImpressions();
      if (adListener != null)
        adListener.onAdExposured();
      refresh();
    }

    @Override
    public void onLandingPageOpened() {
      onAdOpened();
    }

    @Override
    public void onLandingPageClosed() {
    }

    @Override
    public void onADLeftApplication() {
      onAdLeftApplication();
    }

    @Override
    public void onInitializationSucceeded(RewardedVideoAdCostumEvent event) {
      if (rewardedAdListener != null)
        rewardedAdListener.onInitializationSucceeded();
    }

    @Override
    public void onInitializationFailed(RewardedVideoAdCostumEvent event, int errorCode) {
      if (rewardedAdListener != null)
        rewardedAdListener.onInitializationFailed();
    }

    @Override
    public void onAdLoaded(RewardedVideoAdCostumEvent event) {
      // A rewarded load is tracked as fill the same way as onAdPlay, then also forwarded to the
      // rewarded listener.
      trackFill();
      onAdLoaded();
      if (rewardedAdListener != null)
        rewardedAdListener.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(RewardedVideoAdCostumEvent event, int errorCode) {
      // The network's numeric error code becomes the ext1 reason, for example "&ext1=3".
      trackNoFill(String.valueOf(errorCode));
      onAdFailed("load ad failed");
    }

    @Override
    public void onAdOpened(RewardedVideoAdCostumEvent event) {
      onAdOpened();
    }

    @Override
    public void onVideoStarted(RewardedVideoAdCostumEvent event) {
      // For rewarded ads, the video start is the event that counts as the impression.
      trackImpressions();
      if (rewardedAdListener != null)
        rewardedAdListener.onVideoStarted();
    }

    @Override
    public void onVideoError(RewardedVideoAdCostumEvent event) {
      if (rewardedAdListener != null)
        rewardedAdListener.onVideoError();
    }

    @Override
    public void onRewarded(RewardedVideoAdCostumEvent event, Object reward) {
      if (rewardedAdListener != null)
        rewardedAdListener.onRewarded();
    }

    @Override
    public void onAdClicked(RewardedVideoAdCostumEvent event) {
      // Click URLs are sent on every click, before the click is handed on.
      trackClicks();
      onAdClicked();
    }

    @Override
    public void onAdClosed(RewardedVideoAdCostumEvent event) {
      onAdClosed();
    }

    @Override
    public void onAdLeftApplication(RewardedVideoAdCostumEvent event) {
      onAdLeftApplication();
    }
  }
}

/*
 * Loads and plays a rewarded video for a slot. The server response lists ad networks, and
 * requestNextAdapter tries them in order through a CustomEventAdapter until one loads. Events go
 * through rewardedAdListener and rewardedAdapterListener rather than the fields the other ad types
 * use. A successful load only sets ready and tells the listener nothing, so callers poll
 * isVideoLoaded before calling showVideo.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.internal.AbstractAdView;
import org.lorrilio.adcore.ads.internal.nuts.AdSlot;
import org.lorrilio.adcore.net.HttpTaskQueue;
import org.lorrilio.adcore.net.callback.AdResponseCallback;
import org.lorrilio.adcore.utils.AdUtils;

public class LorrilioRewardedVideoAd extends AbstractAdView {

    public LorrilioRewardedVideoAd(Activity activity, String slotId) {
        super(activity, slotId);
    }

    /**
     * Sets the rewarded listener, which is the only listener this class notifies.
     */
    public void setAdListener(LorrilioRewardedVideoAdListener listener) {
        this.rewardedAdListener = listener;

    }

    /**
     * With an empty slot id, it logs a warning and returns. A nonzero code, a JSON error or a
     * network error each call onAdFailedToLoad once.
     */
    public void loadAd() {
        if (TextUtils.isEmpty(slotId)) {
            Log.w("lorrilio-ads", "广告位不能为空");
            return;
        }
        HttpTaskQueue.getInstance().fetch(AdUtils.buildAdUrl(slotId, activity), new AdResponseCallback(adListener, activity) {

            @Override
            public void onResponse(Object body) {
                try {
                    JSONObject response = (JSONObject) body;
                    LorrilioRewardedVideoAd.this.response = new AdSlot(response);
                    if (LorrilioRewardedVideoAd.this.response.code != 0) {
                        if (rewardedAdListener != null)
                            rewardedAdListener.onAdFailedToLoad();
                        return;
                    }
                    // These are reset so each response is tried from its first network.
                    counter = 0;
                    ready = false;
                    createAdapterListener();
                    requestNextAdapter();

                } catch (JSONException e) {
                    if (rewardedAdListener != null)
                        rewardedAdListener.onAdFailedToLoad();
                }
            }

            @Override
            public void onError(Exception e) {
                if (rewardedAdListener != null)
                    rewardedAdListener.onAdFailedToLoad();
            }

        });
    }

    private void createAdapterListener() {
        rewardedAdapterListener = new CustomEventAdapterListener() {

            @Override
            public void onAdClicked() {
                if (rewardedAdListener != null) {
                    rewardedAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (rewardedAdListener != null) {
                    rewardedAdListener.onAdLeftApplication();
                }
            }

            @Override
            public void onAdClosed() {
                if (rewardedAdListener != null) {
                    rewardedAdListener.onAdClosed();
                }
            }

            @Override
            public void onAdOpened() {
                if (rewardedAdListener != null) {
                    rewardedAdListener.onAdOpened();
                }
            }

            @Override
            public void onAdLoaded() {
                // The listener is not called here; callers learn of the load through
                // isVideoLoaded.
                ready = true;
            }

            @Override
            public void onAdFailed(String reason) {
                // The next adapter is set only if networks remain. After the last one fails,
                // adapter stays null, and the query methods return false.
                adapter = null;
                counter++;
                requestNextAdapter();
            }
        };
    }

    /**
     * Does nothing until a network request has created an adapter.
     */
    public void showVideo() {
        if (adapter != null)
            adapter.showVideo();
    }

    /**
     * Returns false while no adapter exists, for example before the response arrives or after
     * every network has failed.
     */
    public boolean isInitialized() {
        if (adapter != null) {
            return adapter.isInitialized();
        }
        return false;
    }

    /**
     * Checks whether the current network's video has loaded, not just whether a request started;
     * returns false with no adapter.
     */
    public boolean isVideoLoaded() {
        if (adapter != null) {
            return adapter.isVideoLoaded();
        }
        return false;
    }

    // Tries the next ad network of the response, or reports the failure once all are used up.
    private void requestNextAdapter() {
        if (counter < response.adNetworks.size()) {
            adTrackingData = response.adNetworks.get(counter);
            adapter = new CustomEventAdapter();
            // Here settings come before the adapter name, unlike the banner and interstitial requests.
            adapter.requestRewardedVideoAd(activity, rewardedAdapterListener, adTrackingData.data, response.settings, adTrackingData.adapter);
        } else if (!ready) {
            // After every network fails, the listener hears onAdFailedToLoad exactly once, and the
            // no-fill URLs are tracked whether or not a listener is set.
            if (rewardedAdListener != null) {
                rewardedAdListener.onAdFailedToLoad();
            }
            trackNoFillUrls();
        }
    }
}

/*
 * Every callback receives the AdConfig of the ad being shown. The video and the HTML end card have
 * separate start, end and click events.
 */
package com.talvetro.ad.video.housead.listener;

import com.talvetro.ad.video.housead.bean.AdConfig;

/** Playback events of HouseAdVideoActivity. */
public interface HouseAdVShowListener {
    void onVideoStart(AdConfig adConfig);

    void onVideoOver(AdConfig adConfig);

    void onVideoReward(AdConfig adConfig);

    void onVideoClick(AdConfig adConfig);

    void onHtmlStart(AdConfig adConfig);

    void onHtmlEnd(AdConfig adConfig);

    void onHtmlClick(AdConfig adConfig);

    void onVideoReview(AdConfig adConfig);

    void onPlayFailed(AdConfig adConfig);
}

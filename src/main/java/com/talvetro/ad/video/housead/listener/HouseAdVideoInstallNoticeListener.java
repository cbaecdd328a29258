/*
 * Receives the raw result text of an install notice request.
 */
package com.talvetro.ad.video.housead.listener;

public interface HouseAdVideoInstallNoticeListener {
    void onInstallNoticeRequestFinished(String result);
}

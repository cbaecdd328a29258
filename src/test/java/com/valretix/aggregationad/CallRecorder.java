/*
 * Implements both adapter listener interfaces so one object can be handed to any adapter in a
 * test. Each callback becomes a string of its name and arguments, appended to calls. Tests compare
 * calls with an expected list, so the entries must appear in the order the callbacks arrive.
 */
package com.valretix.aggregationad;

import android.app.Activity;

import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.listener.VideoEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helper: records every adapter callback as "name blockId [platform|isReward]". */
public class CallRecorder implements InterstitialAggregationAdEventListener, VideoEventListener {
    /**
     * Synchronized so callbacks arriving off the test thread can append safely. A null block id is
     * appended as the text null, as in onVideoReady null.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public void onCacheReady(Activity a, String id) { calls.add("onCacheReady " + id); }
    public void onAdFailed(Activity a, String id) { calls.add("onAdFailed " + id); }
    public void onAdShow(Activity a, String id, String platform) { calls.add("onAdShow " + id + " " + platform); }
    public void onAdClick(Activity a, String id) { calls.add("onAdClick " + id); }
    public void onAdClose(Activity a, String id) { calls.add("onAdClose " + id); }
    public void onVideoReady(Activity a, String id) { calls.add("onVideoReady " + id); }
    public void onVideoFailed(Activity a, String id) { calls.add("onVideoFailed " + id); }
    public void onVideoStarted(Activity a, String id, String platform) { calls.add("onVideoStarted " + id + " " + platform); }
    public void onVideoFinished(Activity a, String id, boolean isReward) { calls.add("onVideoFinished " + id + " " + isReward); }
    public void onPlayFailed(Activity a, String id) { calls.add("onPlayFailed " + id); }
    public void onVideoClick(Activity a, String id) { calls.add("onVideoClick " + id); }
    public void onVideoReward(Activity a, String id) { calls.add("onVideoReward " + id); }
}

/*
 * Callbacks for a splash ad; Dorrarex.playSplashAD calls only ShowFail when no ad is playable, and
 * otherwise calls DidShow, then Action on a tap and Closed on close.
 */
package com.dorrarex.SDK;

import java.util.Map;

/**
 * Splash ad callbacks of {@link Dorrarex#playSplashAD}.
 */
public interface SplashADEventListener {

    void dorrarexSplashADFinished(Map map);

    void dorrarexSplashADClosed(Map map);

    void dorrarexSplashADDidShow(Map map);

    void dorrarexSplashADSkip(Map map);

    void dorrarexSplashADAction(Map map);

    void dorrarexSplashADShowFail(AD_PlayError playError);
}

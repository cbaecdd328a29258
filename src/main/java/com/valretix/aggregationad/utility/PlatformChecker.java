/*
 * Logs which ad SDKs the host app can use for each ad format. checkPlatform collects the top-level
 * asset names and the app's declared activity names, then probes two SDK classes by reflection.
 * The first SDK counts only if its class loads, a gdt_plugin asset exists and its ADActivity is
 * declared; the second needs only its class. Each SDK found appends its name and a comma to the
 * interstitial, splash and native builders. The video builder is never appended to.
 */
package com.valretix.aggregationad.utility;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;

public class PlatformChecker {

	public static final String version = "2.5.0";
	public static final String TAG = "MobgAd_PlatformChecker";

	public static void checkPlatform(Context pContext) {
		AssetManager assetManager = pContext.getAssets();
		HashSet<String> assetsSet = new HashSet<>();
		HashSet<String> manifestSet = new HashSet<>();

		StringBuilder sb_interstitial = new StringBuilder("");
		StringBuilder sb_video = new StringBuilder("");
		StringBuilder sb_splash = new StringBuilder("");
		StringBuilder sb_native = new StringBuilder("");

		try {
			// An IOException leaves assetsSet empty, so the first SDK's asset check then fails.
			String[] fileNames = assetManager.list("");
			for (String fileName : fileNames) {
				assetsSet.add(fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// GET_ACTIVITIES is needed for packageInfo.activities to be filled. A
			// NameNotFoundException leaves manifestSet empty, so the first SDK's activity check
			// fails.
			PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packageInfo.activities;
			for (ActivityInfo activity : activities) {
				manifestSet.add(activity.name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// A missing class throws ClassNotFoundException, which is printed, and that SDK is
			// skipped without affecting the next probe.
			Class<?> sdkClass = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
			if (sdkClass != null) {
				if (assetsSet.contains("gdt_plugin") && manifestSet.contains("com.qq.e.ads.ADActivity")) {

					sb_interstitial.append("GDT,");
					sb_splash.append("GDT,");
					sb_native.append("GDT,");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> sdkClass = Class.forName("com.kuaiyou.adbid.AdInstlBIDView");
			if (sdkClass != null) {
				sb_interstitial.append("Adview,");
				sb_splash.append("Adview,");
				sb_native.append("Adview,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "Mobgi创量");
		Log.i(TAG, "SDK_Version：" + version);
		// Names keep their trailing comma: with both SDKs found, each line lists two names, each
		// followed by a comma; with none, only the label is logged.
		Log.i(TAG, "Interstitial：" + sb_interstitial.toString());
		Log.i(TAG, "Video:" + sb_video.toString());
		Log.i(TAG, "Splash:" + sb_splash.toString());
		Log.i(TAG, "Native:" + sb_native.toString());

	}
}

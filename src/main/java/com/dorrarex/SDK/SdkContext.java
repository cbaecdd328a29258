/*
 * A process-wide holder of device and app facts. init stores the app id, package name and version
 * name; the model and OS version are read from Build whenever they are asked for. Until init runs,
 * the stored fields are null.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Build;

/**
 * Device and app facts sent with the log upload; set by {@link Dorrarex#startWithAppID}.
 */
public class SdkContext {

    private static final SdkContext instance = new SdkContext();

    private final DeviceInfo deviceInfo = new DeviceInfo();

    public static SdkContext getInstance() {
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Package-private, so only classes in this package, such as Dorrarex.startWithAppID, can set
     * the facts; calling it again overwrites them.
     */
    void init(Context context, String appId) {
        deviceInfo.appId = appId;
        deviceInfo.bundleId = context.getPackageName();
        // If the package lookup fails, the error is only logged and appVersion keeps its previous
        // value, null on the first call, while appId and bundleId are already set.
        try {
            deviceInfo.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logException("SdkContext", "no package info", e);
        }
    }

    public static class DeviceInfo {
        private String appId;
        private String appVersion;
        private String bundleId;

        public String getAppId() {
            return appId;
        }

        /**
         * Read live from Build rather than stored, so it needs no init.
         */
        public String getModel() {
            return Build.MODEL;
        }

        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getBundleId() {
            return bundleId;
        }
    }
}

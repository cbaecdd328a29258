/*
 * Holds an ad's ids together with the app's product name, package name, package path and icon URL.
 */
package com.talvetro.ad.video.housead.bean;

public class NotificationBean {
    public String productId;
    public String adId;
    public String originalityId;
    public String adUnitId;
    public String iconUrl;
    public String productName;
    public String packageName;
    public String packagePath;
    public String requestId;
}

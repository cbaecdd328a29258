package com.valretix.aggregationad.bean;

/**
 * A native ad as the adapters hand it to the app. After NativeDownloadManager has run, iconUrl and
 * imageUrl hold the local paths of the downloaded files.
 */
public class NativeAdBean {
    public String platformName;
    public String ourBlockId;
    public String title;
    public String desc;
    public String iconUrl;
    public String imageUrl;
    public String clickUrl;
    public String adId;
}

/*
 * Holds one ad's fields and makes the ad Parcelable so it can travel in intents. The parcel layout
 * is 20 strings in a fixed order, then jumpType, then four string lists. The Parcel constructor
 * reads back in exactly that order.
 */
package com.talvetro.ad.video.housead.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** One ad of the config reply's "list"; passed to HouseAdVideoActivity and ServiceManager in intents. */
public class AdConfig implements Parcelable {
    public String productId;
    public String requestId;
    public String adUnitId;
    public String adId;
    public String adName;
    public String originalityId;
    public String targetUrl;
    public String adType;
    public int jumpType;
    public String imgUrl;
    public String iconUrl;
    public String videoUrl;
    public String htmlUrl;
    public String muteButton;
    /**
     * The "0" defaults apply only to objects built with the no-arg constructor. A parcel round
     * trip carries whatever was written, including null.
     */
    public String closeButton = "0";
    public String downloadButton = "0";
    public String progressButton;
    public String closeButtonDelayShow;
    public String closeButtonDelayShowTimes;
    public String packageName;
    public String deepLink;
    public List<String> reportDataShowUrls;
    public List<String> reportDataVideoEndUrls;
    public List<String> reportDataClickUrls;
    public List<String> reportHtmlClosetUrls;

    public AdConfig() {
    }

    protected AdConfig(Parcel in) {
        // The 20 must match the array in writeToParcel. A new string field must be added at the
        // same position in both places, or every later field shifts.
        String[] s = new String[20];
        for (int i = 0; i < s.length; i++) {
            s[i] = in.readString();
        }
        productId = s[0]; requestId = s[1]; adUnitId = s[2]; adId = s[3]; adName = s[4];
        originalityId = s[5]; targetUrl = s[6]; adType = s[7]; imgUrl = s[8]; iconUrl = s[9];
        videoUrl = s[10]; htmlUrl = s[11]; muteButton = s[12]; closeButton = s[13]; downloadButton = s[14];
        progressButton = s[15]; closeButtonDelayShow = s[16]; closeButtonDelayShowTimes = s[17];
        packageName = s[18]; deepLink = s[19];
        // jumpType follows the 20 strings, matching the write order.
        jumpType = in.readInt();
        // A list written as null comes back as null.
        reportDataShowUrls = in.createStringArrayList();
        reportDataVideoEndUrls = in.createStringArrayList();
        reportDataClickUrls = in.createStringArrayList();
        reportHtmlClosetUrls = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout that the Parcel constructor reads back.
        for (String s : new String[]{productId, requestId, adUnitId, adId, adName, originalityId, targetUrl, adType,
                imgUrl, iconUrl, videoUrl, htmlUrl, muteButton, closeButton, downloadButton, progressButton,
                closeButtonDelayShow, closeButtonDelayShowTimes, packageName, deepLink}) {
            dest.writeString(s);
        }
        dest.writeInt(jumpType);
        dest.writeStringList(reportDataShowUrls);
        dest.writeStringList(reportDataVideoEndUrls);
        dest.writeStringList(reportDataClickUrls);
        dest.writeStringList(reportHtmlClosetUrls);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android requires this field to rebuild the ad from a parcel.
     */
    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };
}

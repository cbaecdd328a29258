/*
 * Parcelable carrier for what a download needs: product name, target URL, package name, ad
 * identifiers, icon URL and download type. writeToParcel and the Parcel constructor handle the
 * same ten strings in the same order. CREATOR is what Android uses to rebuild the object on the
 * receiving side.
 */
package talvetro.housead.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载服务的参数，经 Intent 的 "downloadApkBean" 传给 DownloadManager
 */
public class DownloadApkBean implements Parcelable {
    public String productName;
    public String jumpUrl;
    public String packageName;
    public String productId;
    public String adId;
    public String originalityId;
    public String adUnitId;
    public String requestId;
    public String iconUrl;
    public String downloadType;

    public DownloadApkBean() {
    }

    /**
     * Fields must be read in exactly writeToParcel's order. Adding, removing or reordering a field
     * on one side only shifts every later value.
     */
    protected DownloadApkBean(Parcel in) {
        productName = in.readString();
        jumpUrl = in.readString();
        packageName = in.readString();
        productId = in.readString();
        adId = in.readString();
        originalityId = in.readString();
        adUnitId = in.readString();
        requestId = in.readString();
        iconUrl = in.readString();
        downloadType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(jumpUrl);
        dest.writeString(packageName);
        dest.writeString(productId);
        dest.writeString(adId);
        dest.writeString(originalityId);
        dest.writeString(adUnitId);
        dest.writeString(requestId);
        dest.writeString(iconUrl);
        dest.writeString(downloadType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    public static final Creator<DownloadApkBean> CREATOR = new Creator<DownloadApkBean>() {
        @Override
        public DownloadApkBean createFromParcel(Parcel in) {
            return new DownloadApkBean(in);
        }

        @Override
        public DownloadApkBean[] newArray(int size) {
            return new DownloadApkBean[size];
        }
    };
}

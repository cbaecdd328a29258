// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.adnative.AdViewNative. Plain: with a non-empty
// posId, requestAd delivers one ad (a fixed title and text, icon and image URLs on IMAGE_HOST); an empty
// posId fails (onNativeAdReceiveFailed). Impression and click reports do nothing here.
package com.kuaiyou.adnative;

import android.content.Context;
import android.text.TextUtils;

import com.kuaiyou.interfaces.NativeAdCallBack;
import com.kuaiyou.obj.NativeAdBean;

import java.util.Collections;

import standin.AdPlaceholder;

public class AdViewNative {
    // Where the ads' images are served from (ends in "/").
    public static String IMAGE_HOST = "http://127.0.0.1/";
    private final String posId;
    private final NativeAdCallBack callBack;

    public AdViewNative(Context context, String appKey, String posId, NativeAdCallBack callBack) {
        this.posId = posId;
        this.callBack = callBack;
    }

    public void requestAd() {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(posId)) {
                callBack.onNativeAdReceiveFailed("no ad");
            } else {
                callBack.onNativeAdReceived(Collections.singletonList(new NativeAdBean("Adview title", "Adview text",
                        IMAGE_HOST + "adview/icon.png", IMAGE_HOST + "adview/image.png", "adview-1")));
            }
        });
    }

    public void reportImpression(String adId) {
    }

    public void reportClick(String adId) {
    }
}

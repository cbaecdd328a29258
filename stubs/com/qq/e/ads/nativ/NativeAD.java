// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.nativ.NativeAD. Plain: a non-empty posId loads
// the requested number of ads (onADLoaded), an empty one fails (onNoAD). Each ad has a fixed title and
// text, and icon and image URLs on IMAGE_HOST (".../0/<name>/x", the form GDT's URLs have).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import standin.AdPlaceholder;

public class NativeAD {
    // Where the ads' images are served from (ends in "/").
    public static String IMAGE_HOST = "http://127.0.0.1/";
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(501);
                return;
            }
            List<NativeADDataRef> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new NativeADDataRef() {
                    public String getTitle() { return "GDT title"; }
                    public String getDesc() { return "GDT text"; }
                    public String getIconUrl() { return IMAGE_HOST + "gdt/0/gdt_icon/x"; }
                    public String getImgUrl() { return IMAGE_HOST + "gdt/0/gdt_image/x"; }
                    public int getAPPScore() { return 4; }
                    public boolean isAPP() { return true; }
                    public void onExposured(View view) { }
                    public void onClicked(View view) { }
                });
            }
            listener.onADLoaded(list);
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int code);

        void onADStatusChanged(NativeADDataRef ref);

        void onADError(NativeADDataRef ref, int code);
    }
}

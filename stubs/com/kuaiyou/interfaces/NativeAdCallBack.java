// Stand-in for the Adview (kuaiyou) ad SDK's com.kuaiyou.interfaces.NativeAdCallBack: native ad results.
package com.kuaiyou.interfaces;

import java.util.List;

public interface NativeAdCallBack {
    void onNativeAdReceived(List list);

    void onNativeAdReceiveFailed(String message);

    void onDownloadStatusChange(int status);
}

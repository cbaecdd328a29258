// Stand-in for mobi.oneway.sdk.OnewaySdk of the Oneway SDK 1.3.0: init with a non-empty publish id
// makes a video ready, an empty one fails; showAdVideo puts up a light-grey placeholder, and closing
// it completes the video and readies the next one.
package mobi.oneway.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import standin.AdPlaceholder;

public class OnewaySdk {

    private static final String PLACEMENT_ID = "rewardedVideo";
    private static OnewaySdkListener sListener;
    private static boolean sInited;
    private static boolean sPlayable;

    public static void init(Activity activity, String publishId, OnewaySdkListener listener, boolean testMode) {
        sListener = listener;
        AdPlaceholder.later(() -> {
            if (TextUtils.isEmpty(publishId)) {
                listener.onSdkError(OnewaySdkError.INITIALIZE_FAILED, "publish id is empty");
            } else {
                sInited = true;
                ready();
            }
        });
    }

    private static void ready() {
        sPlayable = true;
        sListener.onAdReady(PLACEMENT_ID);
    }

    public static boolean isInited() {
        return sInited;
    }

    public static boolean isPlacementAdPlayable() {
        return sPlayable;
    }

    public static void showAdVideo(Activity activity) {
        sPlayable = false;
        AdPlaceholder.show(activity, Color.LTGRAY, null, () -> {
            sListener.onAdFinish(PLACEMENT_ID, OnewayVideoFinishType.COMPLETED);
            AdPlaceholder.later(OnewaySdk::ready);
        });
        sListener.onAdStart(PLACEMENT_ID);
    }
}

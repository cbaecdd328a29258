// Stand-in for mobi.oneway.sdk.OnewaySdkListener of the Oneway SDK 1.3.0.
package mobi.oneway.sdk;

public interface OnewaySdkListener {
    void onAdReady(String placementId);

    void onAdStart(String placementId);

    void onAdFinish(String placementId, OnewayVideoFinishType result);

    void onSdkError(OnewaySdkError error, String message);
}

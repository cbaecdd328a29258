/*
 * Follows a configuration request through start, failure with a code, success, and completion for
 * an appkey.
 */
package talvetro.housead.listener;

/**
 * 配置请求状态
 */
public interface InterstitialHouseAdRequestStateListener {
    void onRequestStart();

    void onRequestFailed(int errorCode);

    void onConfigRequestFinished(String appkey);

    void onRequestSuccess();
}

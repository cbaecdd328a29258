/*
 * Receives the result string when an install-notice request finishes.
 */
package talvetro.housead.listener;

/**
 * 安装提醒配置请求结果
 */
public interface InterstitialHouseAdInstallNoticeListener {
    void onInstallNoticeRequestFinished(String result);
}

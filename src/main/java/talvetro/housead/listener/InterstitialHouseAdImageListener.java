/*
 * Reports an image download's start, its success, or its failure with an error code.
 */
package talvetro.housead.listener;

/**
 * 图片下载状态
 */
public interface InterstitialHouseAdImageListener {
    void onDownloadStart();

    void onDownloadSuccess();

    void onDownloadFailed(int errorcode);
}

/*
 * Callbacks DownloadTask posts to the main looper, plus the status codes it stores in
 * downloadStatus and the database "_status" column.
 */
package com.talvetro.ad.video.housead.apk.download;

public interface DownloadTaskListener {

	public static final int STATUS_DEFAULT = 1, STATUS_PAUSED = 2, STATUS_DOWNLOADING = 3, STATUS_DONE = 4,
			STATUS_EXCEPTION = 5, STATUS_CANCELED = 6, STATUS_PREPARING = -1;

	void onDownloadStart(DownloadTask downloadTask);

	void onDownloadPause(DownloadTask downloadTask);

	void onDownloadCancel(DownloadTask downloadTask);

	void onDownloadComplete(DownloadTask downloadTask, String type);

	/**
	 * arg is the new whole percent, 0–100.
	 */
	void onDownloadChange(DownloadTask downloadTask, int arg, String type);

	void onDownloadException(DownloadTask downloadTask);
}

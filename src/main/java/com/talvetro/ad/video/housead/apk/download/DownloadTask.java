/*
 * Downloads a file from the database record's jumpUrl into a ".tmp" file beside packagePath,
 * resuming with an HTTP Range request when part of that file is already on disk. The constructor
 * loads the record and derives the starting byte position and percent. run, on a worker thread,
 * streams chunks, raises progress and polls the pause and cancel flags that other threads set
 * through pause() and cancel(). Start, pause, cancel, completion and exceptions each post a
 * database status update and a listener callback to the main looper, which is also where
 * downloadStatus changes. On completion the temp file is renamed without ".tmp".
 */
package com.talvetro.ad.video.housead.apk.download;

import android.content.ContentValues;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvetro.ad.video.housead.HouseAdVideoConfig;
import com.talvetro.ad.video.housead.database.AdInfoDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;

/**
 * Downloads an APK into a temporary file, resuming a partial download, and reports
 * start, progress, pause, cancel, completion and errors to the listener and the database.
 */
public class DownloadTask implements Runnable {
	/**
	 * Negative progress values: length unknown after connecting, versus not yet asked because no
	 * partial file exists.
	 */
	public static final int PROGRESS_CONTENT_LENGTH_NOT_KNOWN = -1;
	public static final int PROGRESS_RETRIEVING_CONTENT_LENGTH = -2;

	/**
	 * Bound to the main looper, so every AdInfoDB.updateDownloadLog call, listener callback and
	 * downloadStatus write from the on* methods runs on the main thread, not the download thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private static final String TAG = "HouseAd_DownloadTask";

	/**
	 * buffer for save
	 */
	private static final int BUFFER = 4096;

	public String taskID;
	public String adId;
	public String originalityId;
	public AdInfoDB.Item databaseItem;
	public boolean showProgress = false;
	public HttpClient httpClient;
	public String adUnitId;
	public DownloadTaskListener taskListener;

	private boolean isSilenceDownload = false;// 静默下载

	/**
	 * Throws if the database has no row for the id, so a task always has a non-null databaseItem.
	 */
	public DownloadTask(String productId) {
		taskID = productId;
		databaseItem = AdInfoDB.queryDownloadItem(productId);
		if (databaseItem == null) {
			throw new RuntimeException("The local database has no record with id " + productId);
		}
		targetSize = databaseItem.targetSize;
		isNew = false;

		determineStatusAndProgress();

		disableConnectionReuseIfNecessary();
	}

	/**
	 * Sets a JVM-wide system property, so it affects every connection in the process, not just
	 * this task.
	 */
	private void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Resume point is the existing temp file's length; for example, 2500 bytes on disk with
	 * targetSize 10000 gives downloadProgress 25.
	 */
	private void determineStatusAndProgress() {
		downloadStatus = DownloadTaskListener.STATUS_PREPARING;
		tempFilePath = databaseItem.packagePath + ".tmp";
		File downloadFile = new File(tempFilePath);
		if (downloadFile.isFile() && downloadFile.exists()) {
			downloadPosition = downloadFile.length();
			if (targetSize > 0) {
				downloadProgress = (int) (downloadPosition * 100 / targetSize);
			}
		} else {
			// Creates the parent directories so the FileOutputStream in run can create the temp
			// file.
			downloadFile.getParentFile().mkdirs();
			downloadProgress = PROGRESS_RETRIEVING_CONTENT_LENGTH;
		}
	}

	/**
	 * Written by pause() and cancel() from other threads and read under this object's lock in run.
	 */
	boolean mCancelRequired;
	boolean mPauseRequired;
	boolean isNew;
	long downloadPosition = 0;
	long targetSize = 0;
	boolean isRange = false;

	private String tempFilePath = "";

	@Override
	public void run() {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			Log.d(TAG, "jumpUrl-->" + (databaseItem.jumpUrl));

			URL url = new URL(databaseItem.jumpUrl);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.setRequestProperty("Connection", "keep-alive");
			// Requests only the missing tail, for example "bytes=2500-" when 2500 bytes are
			// already saved.
			if (downloadPosition > 0) {
				httpConnection.setRequestProperty("Range", "bytes=" + downloadPosition + "-");
				isRange = true;
			}
			onStart();
			httpConnection.connect();
			is = httpConnection.getInputStream();
			if (is == null)
				throw new IOException("inputstream is null");
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloadPosition = 0; // the whole file came: the .tmp starts again
			}

			long iTotal = httpConnection.getContentLength();

			if (HouseAdVideoConfig.DEBUG_LOG)
				Log.i(TAG, "content length is " + iTotal);

			// Kept so the size is persisted only when it was previously unknown (negative).
			long oriTotalSize = targetSize;
			if (downloadPosition > 0) {
				if (targetSize < 0 && iTotal > 0) {
					// On a resumed download the content length covers only the remainder: 2500
					// saved plus 7500 sent gives 10000.
					targetSize = downloadPosition + iTotal;
				}
			} else {
				if (iTotal > 0) {
					targetSize = iTotal;
				}
			}
			if (targetSize < 0) {
				downloadProgress = PROGRESS_CONTENT_LENGTH_NOT_KNOWN;
			} else if (oriTotalSize < 0) {
				final ContentValues values = new ContentValues();
				values.put("_size", targetSize);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						AdInfoDB.updateDownloadLog(taskID, values);
					}
				});
			}

			// Appends only when resuming; otherwise any old temp content is overwritten.
			fos = new FileOutputStream(tempFilePath, downloadPosition > 0);

			byte buf[] = new byte[BUFFER];

			do {
				if (-1 != (iTotal = is.read(buf))) {
					boolean isPauseRequired, isCancelRequired;
					synchronized (this) {
						isPauseRequired = mPauseRequired;
						isCancelRequired = mCancelRequired;
					}
					// cancel() sets both flags, so a cancel is seen only through this pause
					// branch.
					if (isPauseRequired) {
						if (isCancelRequired) {
							onCancel();
						} else {
							// Reads one more byte to test for end of stream: if the stream has
							// ended, the last chunk is written and the task completes. Otherwise
							// the chunk is not written and downloadPosition is not advanced, so a
							// later resume requests those bytes again.
							boolean done = (-1 == is.read());
							if (done) {
								fos.write(buf, 0, (int) iTotal);
								onComplete();
							} else
								onPause();
						}
						break;
					}
					fos.write(buf, 0, (int) iTotal);
					downloadPosition += iTotal;
					if (targetSize > 0) {
						int tempProgress = (int) (downloadPosition * 100 / targetSize);
						// Notifies only when the whole-number percent rises, not on every chunk.
						if (tempProgress > downloadProgress) {
							downloadProgress = tempProgress;
							if (taskListener != null) {
								taskListener.onDownloadChange(this, downloadProgress, databaseItem.downloadType);
							}
						}
					}
				}
			} while (-1 != iTotal);

			boolean isPauseRequired, isCancelRequired;
			synchronized (this) {
				isPauseRequired = mPauseRequired;
				isCancelRequired = mCancelRequired;
			}

			// A pause inside the loop has already reported its outcome; otherwise the stream ended
			// and the task completes.
			if (!isPauseRequired) {
				if (isCancelRequired) {
					onCancel();
				} else
					onComplete();
			}
		} catch (Exception e) {
			if (HouseAdVideoConfig.DEBUG_LOG)
				e.printStackTrace();
			onException();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}

		if (HouseAdVideoConfig.DEBUG_LOG)
			Log.i(TAG, "task " + taskID + " end in thread " + Thread.currentThread().getName());
	}

	/**
	 * The database and listener update is posted, so it may run after connect() has already begun
	 * on this thread.
	 */
	private void onStart() {
		final ContentValues values = new ContentValues();
		values.put("_status", DownloadTaskListener.STATUS_DOWNLOADING);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AdInfoDB.updateDownloadLog(taskID, values);
				downloadStatus = DownloadTaskListener.STATUS_DOWNLOADING;
				if (taskListener != null) {
					Log.v(TAG, "taskListener监听器状态变更");
					taskListener.onDownloadStart(DownloadTask.this);
				}

			}
		});
		if (HouseAdVideoConfig.DEBUG_LOG)
			Log.i(TAG, "task " + taskID + " started in thread " + Thread.currentThread().getName());
	}

	private void onComplete() {
		final ContentValues values = new ContentValues();
		values.put("_status", DownloadTaskListener.STATUS_DONE);
		if (targetSize > 0) {
			values.put("_size", targetSize);
		}
		File downloadFile = new File(tempFilePath);
		if (downloadFile.exists()) {
			try {
				// Strips every ".tmp" occurrence from the absolute path to get the final file
				// name.
				File completeFile = new File(downloadFile.getAbsolutePath().replace(".tmp", ""));
				downloadFile.renameTo(completeFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AdInfoDB.updateDownloadLog(taskID, values);
				downloadStatus = DownloadTaskListener.STATUS_DONE;
				if (taskListener != null) {
					taskListener.onDownloadComplete(DownloadTask.this, databaseItem.downloadType);
				}

			}
		});

		if (HouseAdVideoConfig.DEBUG_LOG)
			Log.i(TAG, "task " + taskID + " completed in thread " + Thread.currentThread().getName());
	}

	private void onPause() {
		final ContentValues values = new ContentValues();
		values.put("_status", DownloadTaskListener.STATUS_PAUSED);

		if (targetSize > 0) {
			values.put("_size", targetSize);
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AdInfoDB.updateDownloadLog(taskID, values);
				downloadStatus = DownloadTaskListener.STATUS_PAUSED;
				if (taskListener != null) {
					taskListener.onDownloadPause(DownloadTask.this);
				}

			}
		});

		Log.i(TAG, "task " + taskID + " paused in thread " + Thread.currentThread().getName());
	}

	/**
	 * Deletes the partial file so a later task starts from zero instead of resuming.
	 */
	private void onCancel() {
		File downloadFile = new File(tempFilePath);
		boolean success = downloadFile.delete();
		Log.i(TAG, "task canceled, delete file " + downloadFile.getPath() + "success-->" + success);

		final ContentValues values = new ContentValues();
		values.put("_status", DownloadTaskListener.STATUS_CANCELED);
		if (targetSize > 0) {
			values.put("_size", targetSize);
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AdInfoDB.updateDownloadLog(taskID, values);
				downloadStatus = DownloadTaskListener.STATUS_CANCELED;
				if (taskListener != null) {
					taskListener.onDownloadCancel(DownloadTask.this);
				}
			}
		});

		if (HouseAdVideoConfig.DEBUG_LOG)
			Log.i(TAG, "task " + taskID + " canceled in thread " + Thread.currentThread().getName());
	}

	private void onException() {
		final ContentValues values = new ContentValues();
		values.put("_status", DownloadTaskListener.STATUS_EXCEPTION);
		if (targetSize > 0) {
			values.put("_size", targetSize);
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AdInfoDB.updateDownloadLog(taskID, values);
				downloadStatus = DownloadTaskListener.STATUS_EXCEPTION;
				if (taskListener != null) {
					taskListener.onDownloadException(DownloadTask.this);
				}

			}
		});

		if (HouseAdVideoConfig.DEBUG_LOG)
			Log.i(TAG, "task " + taskID + " ran into exception in thread " + Thread.currentThread().getName());
	}

	/**
	 * Only sets the flag; run notices it after the next successful read.
	 */
	public void pause() {
		mPauseRequired = true;
	}

	/**
	 * Sets the pause flag too, because run checks the cancel flag only inside its pause branch.
	 */
	public void cancel() {
		synchronized (this) {
			mPauseRequired = true;
			mCancelRequired = true;
		}
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public boolean isSilenceDownload() {
		return isSilenceDownload;
	}

	public void setSilenceDownload(boolean pSilenceDownload) {
		this.isSilenceDownload = pSilenceDownload;
	}

	/**
	 * Percent 0–100, or one of the two negative PROGRESS_ constants.
	 */
	int downloadProgress;

	/**
	 * Starts as STATUS_PREPARING and is then changed on the main thread by the posted on* updates.
	 */
	int downloadStatus;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}

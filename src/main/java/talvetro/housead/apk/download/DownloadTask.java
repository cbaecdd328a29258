/*
 * Downloads one package file over HTTP into a ".tmp" file beside the record's package path,
 * resuming from that file's length with a Range request, and renames it when the stream ends. The
 * constructor loads the AdInfoDB record and works out the start position and progress, then run()
 * does the blocking transfer on whatever thread executes it. pause() and cancel() only set flags,
 * which the read loop checks between chunks. Each outcome (start, pause, complete, cancel,
 * exception) posts a runnable to the main looper that writes a status code, and the size when
 * known, to the record, sets downloadStatus and calls the listener.
 */
package talvetro.housead.apk.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.database.AdInfoDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;

/**
 * The tag below is longer than the 23 characters the LongLogTag lint check allows.
 */
@SuppressLint("LongLogTag")
public class DownloadTask implements Runnable {

    private static final String TAG = "InterstitialHouseAd_DownloadTask";

    /**
     * Size of each read, so pause and cancel are noticed at most one 4096-byte chunk late.
     */
    private static final int BUFFER = 4096;
    /**
     * Stored in downloadStatus before any outcome is posted, and in downloadProgress when the
     * server gives no length.
     */
    private static final int PROGRESS_CONTENT_LENGTH_NOT_KNOWN = -1;
    /**
     * Starting progress when no temp file exists; being negative, it lets the first computed
     * percentage (even 0) count as an increase.
     */
    private static final int PROGRESS_RETRIEVING_CONTENT_LENGTH = -2;

    public AdInfoDB.Item databaseItem;
    // listener that should be notified of any events/progress
    public DownloadTaskListener taskListener;

    // UI progress data
    public boolean showProgress = false;
    /**
     * Doubles as the Range start offset; it is reset to 0 if the server answers with the whole
     * file.
     */
    private long downloadPosition; // 已下载的字节数
    /**
     * A negative value means the total is unknown; it comes from the record and may be replaced
     * from Content-Length in run.
     */
    private long targetSize;
    private int downloadStatus;
    private int downloadProgress;
    /**
     * isNew is cleared by the constructor; isRange is set in run when a Range header is added.
     */
    boolean isNew, isRange; // 是否是新任务，是否是断点续传


    /**
     * onComplete derives the final file name by removing ".tmp" from this path.
     */
    private String tempFilePath = "";

    public String taskID;
    // Http client
    public HttpClient httpClient;

    // control variables
    private boolean mPauseRequired;
    /**
     * Written by pause() and cancel() from other threads and read by run under this object's lock.
     */
    private boolean mCancelRequired;

    /**
     * Shared by every task; all record updates and most listener calls go through it onto the main
     * thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Throws RuntimeException if the record is missing, so a task only exists for a known id.
     */
    public DownloadTask(String id) {
        taskID = id;

        databaseItem = AdInfoDB.queryDownloadItem(id);

        if (null == databaseItem) {
            throw new RuntimeException("The local database has no record with id " + id);
        }

        targetSize = databaseItem.targetSize;
        isNew = false;

        determineStatusAndProgress();

        disableConnectionReuseIfNecessary();
    }


    @SuppressWarnings("deprecation")
    private void disableConnectionReuseIfNecessary() {
        // Below Froyo this system property turns off keep-alive for every HttpURLConnection in the
        // process, not just this task.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Example: a 2,500,000-byte temp file with targetSize 10,000,000 gives downloadPosition
     * 2,500,000 and progress 25; if targetSize is not positive, progress stays 0.
     */
    private void determineStatusAndProgress() {
        downloadStatus = PROGRESS_CONTENT_LENGTH_NOT_KNOWN;
        tempFilePath = databaseItem.packagePath + ".tmp";

        File file = new File(tempFilePath);
        if (file.isFile() && file.exists()) {
            downloadPosition = file.length();
            if (targetSize > 0) {
                downloadProgress = (int) (downloadPosition * 100 / targetSize);
            }
        } else {
            // Creates the folder now so the FileOutputStream opened in run can create the temp
            // file.
            file.getParentFile().mkdirs();
            downloadProgress = PROGRESS_RETRIEVING_CONTENT_LENGTH;
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void run() {
        InputStream instream = null;
        FileOutputStream ostream = null;

        try {

            HttpURLConnection conn = (HttpURLConnection) new URL(databaseItem.jumpUrl).openConnection();

            conn.setRequestMethod("GET");// 使用GET方法获取
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "keep-alive");
            // Example: with 2,500,000 bytes on disk the header is "bytes=2500000-".
            if (downloadPosition > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloadPosition + "-");
                isRange = true;
            }

            // Posted before connecting, so a failed connect yields a start callback followed by an
            // exception callback.
            onStart();

            conn.connect();
            instream = conn.getInputStream();
            if (downloadPosition > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloadPosition = 0; // the server ignored the range and sends the whole file
            }

            if (instream != null) {
                int contentLength = conn.getContentLength();
                Log.d(TAG, "contentLength = " + contentLength);
                if (InterstitialHouseAdConfiguration.DEBUG_LOG)
                    Log.i(TAG, "content length is " + contentLength);

                // 更新文件总大小
                long lastTargetSize = targetSize;
                // When resuming with an unknown total, total = bytes on disk + remaining length,
                // e.g. 2,500,000 + 7,500,000 = 10,000,000; a known total is kept. A fresh download
                // takes Content-Length as the total.
                if (downloadPosition > 0) {
                    if (targetSize < 0 && contentLength > 0) {
                        targetSize = downloadPosition + contentLength;
                    }
                } else {
                    if (contentLength > 0) {
                        targetSize = contentLength;
                    }
                }

                if (targetSize < 0) {
                    downloadProgress = PROGRESS_CONTENT_LENGTH_NOT_KNOWN;
                } else {
                    // The size is persisted here only when it first becomes known during this run.
                    if (lastTargetSize < 0) {
                        final ContentValues downloadLog = new ContentValues();
                        downloadLog.put("_size", targetSize);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AdInfoDB.updateDownloadLog(taskID, downloadLog);
                            }
                        });
                    }
                }

                // Appends when resuming, otherwise overwrites any old temp file.
                ostream = new FileOutputStream(tempFilePath, downloadPosition > 0);

                // start downloading
                byte[] buffer = new byte[BUFFER];
                int readCount = instream.read(buffer);
                while (-1 != readCount) {
                    // 当前状态変量
                    boolean pause, cancel;
                    // Both flags are read in one locked step so the pair is seen consistently.
                    synchronized (this) {
                        pause = mPauseRequired;
                        cancel = mCancelRequired;
                    }

                    if (pause) {
                        if (cancel) {
                            onCancel();
                        } else {
                            // Reads one extra byte to see whether the stream is finished; if so,
                            // the held chunk is written and the task completes instead of pausing.
                            // Otherwise the held chunk and that byte are not written, and the next
                            // run re-requests them because the file length excludes them.
                            boolean complete = (-1 == instream.read());
                            if (complete) {
                                ostream.write(buffer, 0, readCount);
                                onComplete();
                            } else {
                                onPause(); // 暂停
                            }
                        }
                        // The flags stay set, so the check after the loop reports nothing further.
                        break;
                    } else {
                        // write the buffer to file
                        ostream.write(buffer, 0, readCount);

                        // update downloaded counter
                        downloadPosition += readCount;
                        if (targetSize > 0) {
                            // Example: 5,000,000 * 100 / 10,000,000 = 50; the long product avoids
                            // int overflow, and only increases are reported, so at most about 100
                            // change callbacks.
                            int progress = (int) (downloadPosition * 100 / targetSize);
                            if (progress > downloadProgress) {
                                downloadProgress = progress;
                                // notify the listener
                                if (this.taskListener != null) {
                                    // Unlike the other callbacks, this one runs on the download
                                    // thread, not the main thread.
                                    this.taskListener.onDownloadChange(this, this.downloadProgress, databaseItem.downloadType);
                                }
                            }
                        }
                        // read next chunk
                        readCount = instream.read(buffer);
                    }
                }

                // Reached when the stream ends or after a break; a set pause flag skips both
                // outcomes here because the loop's pause branch already reported one.
                boolean pauseRequired, cancelRequired;
                synchronized (this) {
                    pauseRequired = mPauseRequired;
                    cancelRequired = mCancelRequired;
                }
                if (!pauseRequired) {
                    if (cancelRequired) {
                        onCancel();
                    } else {
                        onComplete();
                    }
                }
            } else {
                // Routed through the catch block so a missing stream is reported like any other
                // failure.
                throw new IOException("inputstream is null");
            }

        } catch (Exception e) {
            if (InterstitialHouseAdConfiguration.DEBUG_LOG)
                e.printStackTrace();
            // Any failure, including connect errors, HTTP errors thrown by getInputStream and
            // write errors, ends here; the temp file is kept, so a later run can resume.
            onException();
        } finally {
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (InterstitialHouseAdConfiguration.DEBUG_LOG)
            Log.i(TAG, "task " + taskID + " end in thread " + Thread.currentThread().getName());
    }

    @SuppressLint("LongLogTag")
    private void onStart() {
        final ContentValues downloadLog = new ContentValues();
        // downloadStatus changes only when the main thread runs the posted runnable, so
        // getDownloadStatus can lag behind run.
        downloadLog.put("_status", 3);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdInfoDB.updateDownloadLog(taskID, downloadLog);
                downloadStatus = 3;
                if (taskListener != null) {
                    taskListener.onDownloadStart(DownloadTask.this);
                }
            }
        });

        if (InterstitialHouseAdConfiguration.DEBUG_LOG)
            Log.i(TAG, "task " + taskID + " started in thread " + Thread.currentThread().getName());
    }

    /**
     * complete process
     */
    private void onComplete() {
        // The renamed file ends up at packagePath; the recorded status is 4.
        final ContentValues downloadLog = new ContentValues();
        downloadLog.put("_status", 4);
        if (targetSize > 0) {
            downloadLog.put("_size", targetSize);
        }

        File file = new File(tempFilePath);
        if (file.exists()) {
            try {
                file.renameTo(new File(file.getAbsolutePath().replace(".tmp", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdInfoDB.updateDownloadLog(taskID, downloadLog);
                downloadStatus = 4;
                if (taskListener != null) {
                    taskListener.onDownloadComplete(DownloadTask.this, databaseItem.downloadType);
                }
            }
        });
        if (InterstitialHouseAdConfiguration.DEBUG_LOG)
            Log.i(TAG, "task " + taskID + " completed in thread " + Thread.currentThread().getName());
    }

    /**
     * pause process
     */
    @SuppressLint("LongLogTag")
    private void onPause() {
        // The temp file is left in place so the next run resumes from its length.
        final ContentValues downloadLog = new ContentValues();
        downloadLog.put("_status", 2);
        if (targetSize > 0) {
            downloadLog.put("_size", targetSize);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdInfoDB.updateDownloadLog(taskID, downloadLog);
                downloadStatus = 2;
                if (taskListener != null) {
                    taskListener.onDownloadPause(DownloadTask.this);
                }
            }
        });

        // Logged whether or not debug logging is on, unlike the other events.
        Log.i(TAG, "task " + taskID + " paused in thread " + Thread.currentThread().getName());
    }

    /**
     * cancel
     */
    private void onCancel() {
        // Deleting the temp file first makes any later run start from byte 0; delete returns false
        // if there was no file.
        File file = new File(tempFilePath);
        boolean result = file.delete();
        Log.i(TAG, "task canceled, delete file " + file.getPath() + "success-->" + result);

        final ContentValues downloadLog = new ContentValues();

        downloadLog.put("_status", 6);
        if (targetSize > 0) {
            downloadLog.put("_size", targetSize);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdInfoDB.updateDownloadLog(taskID, downloadLog);
                downloadStatus = 6;
                if (taskListener != null) {
                    taskListener.onDownloadCancel(DownloadTask.this);
                }
            }
        });

        if (InterstitialHouseAdConfiguration.DEBUG_LOG)
            Log.i(TAG, "task " + taskID + " canceled in thread " + Thread.currentThread().getName());
    }

    private void onException() {
        final ContentValues downloadLog = new ContentValues();
        // The size is still written, so a known total survives for a retry.
        downloadLog.put("_status", 5);
        if (targetSize > 0) {
            downloadLog.put("_size", targetSize);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdInfoDB.updateDownloadLog(taskID, downloadLog);
                downloadStatus = 5;
                if (taskListener != null) {
                    taskListener.onDownloadException(DownloadTask.this);
                }
            }
        });

        if (InterstitialHouseAdConfiguration.DEBUG_LOG)
            Log.i(TAG, "task " + taskID + " ran into exception in thread " + Thread.currentThread().getName());
    }

    /**
     * Takes effect at the next chunk boundary, where run reports either a pause or, at end of
     * stream, completion.
     */
    public void pause() {
        mPauseRequired = true;
    }

    /**
     * Sets both flags together under the lock, so the loop never sees cancel without pause and
     * always takes its cancel branch.
     */
    public void cancel() {
        synchronized (this) {
            mPauseRequired = true;
            mCancelRequired = true;
        }
    }

    /**
     * Starts at -1 and then holds the last code applied on the main thread: 2, 3, 4, 5 or 6.
     */
    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Returns -2 or -1 while the length is unknown, otherwise a percentage from 0 to 100.
     */
    public int getDownloadProgress() {
        return downloadProgress;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}

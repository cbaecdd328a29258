/*
 * Downloads one file over HTTP or HTTPS into a ".temp" file beside the target, resuming from the
 * temp file's length with a Range request when that file exists, and then renames it onto the
 * target. download() first decides whether an existing target can be kept by comparing its MD5.
 * Otherwise performDownload opens a connection, streams the body, checks the byte count against
 * Content-Length and an optional MD5, and reports through DownloadListener2 and ReportLogger.
 * retryCount is shared state: it is set by subclasses, lowered on each failure and zeroed on
 * interruption, success or cancel. The listener's onFailed fires whenever a failure leaves it at
 * zero or below.
 */
package com.dorrarex.SDK.download;

import android.content.Context;
import android.os.Build;

import com.dorrarex.SDK.Encoder;
import com.dorrarex.SDK.ErrorCode;
import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.log.store.crash.ReportLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public abstract class DownloadTask implements Callable {
    /**
     * Nothing in this class re-runs a download; a failure only lowers this count, and once it is
     * zero or below the failure is reported to the listener.
     */
    private int retryCount;//网络请求异常，的重试次数。
    private DownloadRequest request;//下载任务请求
    private DownloadListener2 listener;//监听下载结果
    /**
     * When true, an existing target file is deleted and fetched again without checking its MD5.
     */
    private boolean overwrite;//是否强制重新下载
    //创建下载任务
    public DownloadTask(Context context, DownloadRequest request, DownloadConfig config,boolean
                        overwrite) {
        this.request = request;//文件下载信息
        //监听下载的动作回调接口
        this.listener = new DownloadListener2(context,this.request,config);
        this.overwrite = overwrite;
        // 旧版本系统上关闭持久连接
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // System properties are process-wide, so this affects every HttpURLConnection in the
            // app, not just this task.
            System.setProperty("http.keepAlive", "false");
        }

    }

    /**
     * Returns null when the URL cannot be converted to a URI, and performDownload treats null as a
     * failed attempt. Any scheme other than "http" is cast to HttpsURLConnection.
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = null;
        URL requestUrl = new URL(url);

        Logger.verbose("Dorrarex_Download", "download :" + url);

        URI uri = null;
        try {
            uri = requestUrl.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri != null) {
            if (uri.getScheme().equalsIgnoreCase("http")) {
                conn = (HttpURLConnection) requestUrl.openConnection();
            } else {
               HttpsURLConnection httpsConn = (HttpsURLConnection) requestUrl.openConnection();
                // The verifier only forwards to the default verifier, so hostname checks give the
                // same result as the platform default.
                httpsConn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
                conn = httpsConn;
            }
            conn.setRequestProperty("Connection", "Keep-Alive");//发送连接的方式
            // A read timeout raises SocketTimeoutException, an InterruptedIOException, which
            // performDownload catches and which ends all retries.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setUseCaches(false);//不使用缓存
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            // Set again on every open, process-wide, so the last task to open a connection decides
            // the setting for all.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO){
                System.setProperty("http.keepAlive", "false");
            }else {
                System.setProperty("http.keepAlive", "true");
            }
            conn.setDoOutput(false);
        }
        return conn;
    }
    /**
     * startPosition:设置断点开始的位置
     */
    private HttpURLConnection openRangeConnection(String url,long startPosition) throws IOException {

        // Same setup as openConnection plus a Range header; for example startPosition 400 sends
        // "bytes=400-". A server may ignore it and answer 200 with the whole file.
        HttpURLConnection conn = null;
        URL requestUrl = new URL(url);

        Logger.verbose("Dorrarex_Download", "download :" + url);

        URI uri = null;
        try {
            uri = requestUrl.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri != null) {
            if (uri.getScheme().equalsIgnoreCase("http")) {
                conn = (HttpURLConnection) requestUrl.openConnection();
            } else {
                HttpsURLConnection httpsConn = (HttpsURLConnection) requestUrl.openConnection();
                httpsConn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
                conn = httpsConn;
            }
            conn.setRequestProperty("Connection", "Keep-Alive");//发送连接的方式
            //从已下载的位置继续请求剩余部分
            conn.setRequestProperty("Range", "bytes="+String.valueOf(startPosition)+"-");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setUseCaches(false);//不使用缓存
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO){
                System.setProperty("http.keepAlive", "false");
            }else {
                System.setProperty("http.keepAlive", "true");
            }
            conn.setDoOutput(false);
        }
        return conn;

    }
    private void prepare() {
        // The listener hears onStart before any file or network work, including attempts that fail
        // at once.
        listener.onStart();
    }

    /**
     *
     * @param request 任务信息
     * @param outFile 要保存的文件路径
     */
    private void performDownload(DownloadRequest request, File outFile) {
        // Set true only after the rename, and the finally block calls handleFailure whenever it is
        // still false.
        boolean succeed = false;//是否下载成功标识
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedOutputStream os = null;// 写数据到SD卡

        try {
            // The name stays on the thread after the task ends, which matters when the thread
            // comes from a pool.
            Thread.currentThread().setName("request.download()");
            //已经下载的文件的长度
            long range = 0;
            prepare();
            //先下载到临时文件
            String localpath = request.getFile().getAbsolutePath()+".temp";
            File localCacheFile = new File(localpath);
            //临时文件已存在时断点续传
            if (localCacheFile.exists()){
                // An existing but empty temp file still takes this path and sends "bytes=0-".
                range =  localCacheFile.length();
                conn = openRangeConnection(request.getUrl(),range);
            }else {
                if (!localCacheFile.getParentFile().exists()){
                    localCacheFile.getParentFile().mkdirs();
                }
                try {
                    // A failed create is only logged; the later FileOutputStream open then fails
                    // and lands in the generic catch.
                    localCacheFile.createNewFile();
                } catch (Exception e) {
                    Logger.error("Dorrarex", ErrorCode.FILE_ERROR_CREATE.toString(),localCacheFile);
                }
                conn = openConnection(request.getUrl());
            }

            if(conn == null){
                Logger.debug("Dorrarex_Download", " conn create fail ");
                // The finally block still runs here with succeed false, so handleFailure is also
                // called for this attempt.
                retryCount--;
                return;
            }
            int responseCode = conn.getResponseCode();
            // 2xx: 成功; 3xx: a redirect the connection did not follow (e.g. to another protocol) also fails
            if (responseCode < 200 || responseCode >= 300) {//非成功响应
                is = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
                bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
                int ic = 0;
                // 读取错误流中相应的内容
                while ((ic = bis.read()) != -1) {
                    // After an interrupt the loop keeps draining the stream but drops the bytes
                    // and ends all retries.
                    if (!Thread.currentThread().isInterrupted()) {
                        baos.write(ic);
                    }else {
                        retryCount = 0;
                    }
                }
                Logger.error("Dorrarex", ErrorCode.DOWNLOAD_ERROR_REQUEST_FAILED.toString(),request.getUrl(), responseCode, baos.toString("UTF-8"));
                baos.close();
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("error", "request [" +  request.getUrl() + "] failed statusCode:" + responseCode + "response:" + baos.toString("UTF-8"));
                data.put("downloadurl", request.getUrl());
                // Every failure path reports with 14 and the success path with 13.
                ReportLogger.log("Dorrarex", data, 14);
            } else {
                is = conn.getInputStream();
                int read = 0;
                byte[] buffer = new byte[8192];// 8K
                int total = 0;
                // Only a 206 reply continues the cached bytes; a 200 reply is the whole file.
                if (range > 0 && responseCode == HttpURLConnection.HTTP_PARTIAL){
                    Logger.debug("Dorrarex", "size   is -----------------------------------   "+range);
                    // "rws" makes each write reach the storage device synchronously, and seeking
                    // to range appends after the cached bytes.
                    RandomAccessFile tempFileStream = new RandomAccessFile(localpath,"rws");
                    tempFileStream.seek(range);
                    while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                        // Bytes read after an interrupt are not written or counted, so total falls
                        // short and the length check fails.
                        if (!Thread.currentThread().isInterrupted()) {//线程未被中断
                            total += read;
                            tempFileStream.write(buffer, 0, read);// 向文件中写内容
                        }else {
                            retryCount = 0;
                        }
                    }
                    tempFileStream.close();
                }else {
                    // Both bis and is are closed in the finally block.
                    bis = new BufferedInputStream(is);

                    // FileOutputStream truncates the file, so a whole-file reply replaces any cached
                    // bytes.
                    os = new BufferedOutputStream(new FileOutputStream(localCacheFile));

                    while ((read = bis.read(buffer)) != -1) {
                        if (!Thread.currentThread().isInterrupted()) {//线程未被中断
                            total += read;
                            os.write(buffer, 0, read);// 向文件中写内容
                        }else {
                            retryCount = 0;
                        }
                    }
                    os.flush();
                    os.close();
                    // Cleared so the finally block does not close the stream a second time.
                    os = null;
                }

                String expectedMd5 = request.getMd5();
                // With a Range request, a 206 reply's Content-Length covers only the remaining
                // bytes, so total (this run's bytes) is compared with it, not with the file size.
                // For example, 400 of 1000 bytes are cached, so the request is "bytes=400-" and
                // total must reach 600. The MD5 is checked only when a non-empty expected value is
                // given. A chunked reply has no Content-Length (-1): read to its end, it is complete
                // unless an interrupt dropped bytes.
                boolean complete = total == conn.getContentLength()
                        || (conn.getContentLength() < 0 && !Thread.currentThread().isInterrupted());
                // A mismatch deletes the temp file, so the next attempt starts from byte zero
                // instead of resuming corrupt data.
                if (complete && expectedMd5 != null && expectedMd5.length() > 0
                        && !expectedMd5.equalsIgnoreCase(Encoder.md5(localCacheFile))) {
                    Logger.error("Dorrarex", "downloaded file md5 not match [%s] path: [%s]", request.getUrl(), localCacheFile);
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("error", "md5 of downloaded file is not equals to " + expectedMd5);
                    data.put("downloadurl", request.getUrl());
                    ReportLogger.log("Dorrarex", data, 14);
                    localCacheFile.delete();
                } else if (complete) {
                    Logger.info("Dorrarex", "downloaded success [" + request.getUrl() + "] to path: " + "[" + localCacheFile + "]");
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("downloadurl", request.getUrl());
                    data.put("contentlength", conn.getContentLength());
                    ReportLogger.log("Dorrarex", data, 13);
                    //下载结束 重命名文件
                    localCacheFile.renameTo(outFile);
                    // Set before onSuccess so the finally block skips handleFailure even if a
                    // listener callback throws.
                    succeed = true;
                    onSuccess();
                } else {
                    // The temp file is kept here, so the next attempt resumes from its current
                    // length with a Range request.
                    Logger.error("Dorrarex", ErrorCode.DOWNLOAD_ERROR_FAIL_BY_LENGTH_NOT_EQUAL.toString(),request.getUrl(),localCacheFile, total, conn.getContentLength());
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("error", "totalWriteLength=" + total + "is not equals to CntentLength" + conn.getContentLength());
                    data.put("downloadurl", request.getUrl());
                    ReportLogger.log("Dorrarex", data, 14);
                }
            }

            Logger.info("Dorrarex", "task %s success."+request.getUrl());
        } catch (InterruptedIOException e) {//读写超时或被中断
            // Timeouts and interrupted I/O zero the count, so handleFailure reports failure at
            // once instead of leaving retries.
            retryCount = 0;
            Logger.error("Dorrarex", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("downloadurl", request.getUrl());
            data.put("error", "Got exception while trying to submit event data: " + e.getMessage());
            ReportLogger.log("Dorrarex", data, 14);

        } catch (Exception e) {
            // Other errors keep the count, and handleFailure in the finally block lowers it by
            // one.
            Logger.error("Dorrarex", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("downloadurl", request.getUrl());
            data.put("error", "Got exception while trying to submit event data: " + e.getMessage());
            ReportLogger.log("Dorrarex", data, 14);
        } finally{
            if (is != null) {
                try {
                    // Closing bis also closes is; closing is first beforehand does no harm, since
                    // a second close on these streams returns quietly.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

            if (!succeed) {
                // Runs for non-2xx replies, length or MD5 mismatches, null connections and
                // exceptions alike.
                handleFailure();
            }
        }
    }

    /**
     * 过程中发生错误
     */
    private void handleFailure(){
        // 当前线程进入中断状态，请求终止
        if (!Thread.currentThread().isInterrupted()){
            // For example, a count of 3 becomes 2 with no callback, and a count of 1 becomes 0 and
            // fires onFailed.
            retryCount = retryCount - 1;
        }else{
            retryCount = 0;//进入中断状态，停止任务。
        }

        Logger.info("Dorrarex_Download", "downloadFileFaile, reTryCount:%d downloadFileItem_:%s", retryCount, request.getUrl());

        // If setRetryCount was never called, the count starts at 0, so the first failure makes it
        // -1 and reports failure immediately.
        if (retryCount <= 0){//重试次数用完，通知下载失败
            listener.onFailed();
        }
    }
    /**
     *  下载加载完成
     */
    private void onSuccess(){
        // Zeroing the count means a later handleFailure call on this task would report failure at
        // once.
        retryCount = 0;
        listener.onCompleted();
    }
    //设置重试次数
    protected void setRetryCount(int retryCount) {
        // Subclasses set the number of attempts before the task runs; the base class never sets it
        // otherwise.
        this.retryCount = retryCount;
    }
    //获取重试次数
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public Object call() {

        // Returns the target's absolute path whether or not the download succeeded.
        return download();
    }
    //任务取消
    public void cancel() {
        Logger.info("Dorrarex_Download","cancel download %s",request.getUrl());
        // Zeroing first makes handleFailure fire onFailed; the running thread is not interrupted,
        // so a transfer in progress continues.
        retryCount = 0;
        handleFailure();
    }

    // 文件已存在且校验一致时直接完成，否则重新下载
    public String download(){
        File file = request.getFile();

        // With overwrite false, an existing file is kept only if its MD5 equals the request's
        // exactly. The comparison is case-sensitive, unlike the check in performDownload, and a
        // null expected MD5 never matches.
        if (file.exists() && !overwrite) {
            Logger.info("Dorrarex", "request [%s] did downloaded:");
            String  fileMd5 = Encoder.md5(file);
            if (fileMd5.equals(request.getMd5())) {
                onSuccess();
            }else {
                file.delete();
                // The download goes to the temp file and is renamed onto this same path once
                // complete.
                performDownload(request, file);
            }
        } else {
            if (overwrite && file.exists()) {
                // Only the target is deleted; a leftover temp file is still resumed by
                // performDownload.
                file.delete();
            }
             performDownload(request, file);
        }
        // Read again from the request, so this is the target path even when the file was deleted
        // and not re-created.
        return request.getFile().getAbsolutePath();
    }
}

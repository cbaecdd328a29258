/*
 * Wraps one shared HttpNetClient to run the house-ad video network calls: fetching an ad-unit
 * config by GET with query parameters built by genUrl, posting report maps as form params, firing
 * bare report URLs, and resuming file downloads with an HTTP Range header. Every call is handed a
 * Callback, so results reach callers only through the listener objects they pass in. The config
 * fetch forwards its parsed data object to BlockConfigManager. The download writes into a sibling
 * .tmp file that is renamed to the target path once the stream ends.
 */
package com.talvetro.ad.video.housead;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.common.http.HttpNetClient;
import com.talvetro.ad.common.http.builder.Headers;
import com.talvetro.ad.common.http.builder.Request;
import com.talvetro.ad.common.http.builder.RequestParams;
import com.talvetro.ad.common.http.core.Response;
import com.talvetro.ad.common.http.core.call.Callback;
import com.talvetro.ad.common.http.core.connection.Connection;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.video.housead.listener.HouseAdVideoRequestStateListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 *
 */
public class HttpHelper {

    private static final String TAG = "HouseAd_HttpHelper";

    /**
     * Lazily created singleton; getInstance checks it both before and after taking the class lock,
     * so later calls return without locking.
     */
    private static HttpHelper sInstance = null;
    /**
     * One client shared by every request this helper issues.
     */
    private HttpNetClient mClient;

    private HttpHelper() {
        mClient = new HttpNetClient();
    }

    public static HttpHelper getInstance() {
        if (sInstance == null) {
            synchronized (HttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new HttpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 生成URL
     *
     * @param baseUrl     服务器地址
     * @param keyValues  请求参数
     * @return 拼接参数后的URL
     */
    private String genUrl(String baseUrl, HashMap<String, Object> keyValues) {
        // A null or empty base yields null, and getCofig passes that result to Request.Builder.url
        // as is.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        if (keyValues == null || keyValues.isEmpty()) {
            return baseUrl;
        }
        // Example: base "h/api" with {blockId=7} builds "h/api?blockId=7&", then the trailing
        // ampersand is deleted. Values are appended in their string form, and their order follows
        // HashMap iteration, so parameter order is not fixed.
        StringBuilder getUrl = new StringBuilder(baseUrl);
        getUrl.append("?");
        for (Map.Entry<String, Object> entry : keyValues.entrySet()) {
            getUrl.append(entry.getKey()).append("=")
                    .append(entry.getValue()).append("&");
        }
        getUrl.deleteCharAt(getUrl.length() - 1);
        return getUrl.toString();
    }

    /**
     * 获取广告配置
     *
     * @param pContext
     * @param requestStateListener
     */
    public void getCofig(final Context pContext, String ourAppkey, String blockId, String sp, final HouseAdVideoRequestStateListener requestStateListener) {
        // Without a context nothing is sent and the listener is never told.
        if (pContext == null) {
            return;
        }
        // Posts an analytics event with empty fields and code "01" before the request is built.
        AnalysisBuilder.getInstance().postEvent(pContext, "", "", "", "", "01");
        //  封装请求参数
        HashMap<String, Object> keyValue = new HashMap<>();
        keyValue.put("blockId", blockId);
        keyValue.put("appKey", ourAppkey);
        // adType is the only non-string value; genUrl appends it in its string form.
        keyValue.put("adType", 1);
        keyValue.put("sp", sp);
        String baseUrl = HouseAdVideoConfig.CONFIG_HOST + "api/adconfig/getAdList";
        String url = genUrl(baseUrl, keyValue);

        Log.i(TAG, "housead video getConfig-->" + url);

        Request request = new Request.Builder().url(url).method(Connection.Method.GET).build();
        mClient.newCall(request).execute(new Callback() {

            @Override
            public void onResponse(Response response) {
                // Only status 200 is parsed. Other statuses, JSON errors and transport failures
                // all end in onRequestFailed(101), the one failure code this method reports.
                if (response.getCode() == 200) {
                    String body = response.getBody();
                    LogUtil.d(TAG, "get house ad config response-->" + body);
                    try {
                        // The config sits under the top-level "data" key. optJSONObject gives null
                        // rather than throwing when that key is missing or is not an object, while
                        // a body that is not JSON at all throws and lands in the catch.
                        JSONObject resultContent = new JSONObject(body).optJSONObject("data");
                        if (resultContent == null) {
                            if (requestStateListener != null) {
                                requestStateListener.onRequestFailed(101);
                            }
                        }
                        // 缓存
                        BlockConfigManager.getInstance().saveConfig(pContext, resultContent, ourAppkey, requestStateListener);
                    } catch (JSONException pE) {
                        pE.printStackTrace();
                        if (requestStateListener != null) {
                            requestStateListener.onRequestFailed(101);
                        }
                    }

                } else if (requestStateListener != null) {
                    requestStateListener.onRequestFailed(101);
                }
            }

            @Override
            public void onFailure(Exception pE) {
                if (requestStateListener != null) {
                    requestStateListener.onRequestFailed(101);
                }
            }
        });
    }

    /**
     * 上报数据信息接口
     */
    void postReport(Context context, Map<String, String> report, HouseAdVideoRequestStateListener requestStateListener) {
        // A null or empty report is dropped with only a log warning.
        if (report == null || report.isEmpty()) {
            Log.w(TAG, "post report hashmap is empty");
            return;
        }
        // Each report entry is copied into the form params that make up the POST body.
        RequestParams params = new RequestParams();
        for (String key : report.keySet()) {
            params.put(key, report.get(key));
        }
        Log.i(TAG, "housead video postReport url-->" + HouseAdVideoConfig.POST_HOST + "Stat/Data/collect");
        // map2Form renders the same entries only for this log line; the request carries them
        // through params.
        Log.i(TAG, "housead video postReport content-->" + map2Form(report));
        Request request = new Request.Builder().url(HouseAdVideoConfig.POST_HOST + "Stat/Data/collect").method(Connection.Method.POST).params
                (params).build();
        // Results are only logged; no caller is notified of success or failure.
        mClient.newCall(request).execute(new Callback() {

            @Override
            public void onResponse(Response pResponse) {
                if (pResponse.getCode() == 200) {
                    String body = pResponse.getBody();
                    LogUtil.d(TAG, "housead post reportAdx response-->" + body);
                }
            }

            @Override
            public void onFailure(Exception e) {

                LogUtil.d(TAG, LogUtil.getStackTrace(e));
            }
        });
    }

    /**
     * 将Map转字符串  a=1&b=2
     */
    public static String map2Form(Map<String, String> map) {
        // Example: {a=1, b=2} becomes "a=1&b=2&", and the final substring cuts the trailing
        // ampersand; a null or empty map returns "". Order follows the map's iteration order.
        StringBuilder stringBuilder = new StringBuilder();
        if (map == null) {
            return stringBuilder.toString();
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Needed because substring(0, -1) on an empty builder would throw.
        if (stringBuilder.length() == 0) {
            return stringBuilder.toString();
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * dsp的上报接口
     */
    public void reportToDsp(String pUrl) {
        // Sends the bare URL through the client's string overload; the response body is ignored
        // and failures are only logged.
        LogUtil.d(TAG, "adx post reportAdx dsp url-->" + pUrl);
        mClient.newCall(pUrl).execute(new Callback() {
            @Override
            public void onResponse(Response pResponse) {
                if (pResponse.getCode() == 200) {
                    LogUtil.d(TAG, "dsp post reportAdx response-->");
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(TAG, LogUtil.getStackTrace(e));
            }
        });
    }

    /**
     * Resumable download into pPath. Bytes land in pPath + ".tmp", and only a stream read to its
     * end is renamed to the final name, so an existing pPath is taken as a finished download.
     */
    public void asyncRangeDownload(String pUrl, String pPath, DownloadListener pListener) {
        if (TextUtils.isEmpty(pUrl) || TextUtils.isEmpty(pPath)) {
            return;
        }

        File file = new File(pPath);
        // An existing target counts as complete and fires OnDownloadCompleted without any network
        // call.
        if (file.exists()) {
            if (pListener != null) {
                pListener.OnDownloadCompleted();
            }
            return;
        }
        if (pListener != null) {
            pListener.OnDownloadStarted();
        }
        // If file already exist it will return the size of the file otherwise zero.
        final File rangeFile = new File(pPath + ".tmp");
        long downloadedLength = 0L;
        // A leftover .tmp from an interrupted run supplies the resume offset: a 4096-byte tmp
        // sends "Range: bytes=4096-", while no tmp sends "bytes=0-".
        if (rangeFile.exists()) {
            downloadedLength = rangeFile.length();
        }
        Headers.Builder builder = new Headers.Builder();
        // Copied into a final local so the anonymous callback can read it.
        final long offset = downloadedLength;
        builder.addHeader("Range", "bytes=" + downloadedLength + "-");
        Request request = new Request.Builder().url(pUrl).headers(builder).build();
        LogUtil.d(TAG, "syncRangeDownload url-->" + pUrl);
        LogUtil.d(TAG, "syncRangeDownload path-->" + pPath);
        mClient.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                try {

                    LogUtil.d(TAG, "range reponse code -->" + response.getCode());
                    InputStream inputStream = response.toStream();
                    RandomAccessFile output = new RandomAccessFile(rangeFile, "rw");
                    // a server that ignores the range sends the whole file: write it from the start
                    long start = response.getCode() == HttpURLConnection.HTTP_PARTIAL ? offset : 0;
                    output.seek(start);
                    final int length = response.getContentLength();
                    LogUtil.d(TAG, "server file length -->" + length);
                    int len = 0;
                    // currentLen starts at the write position, so progress counts bytes already on
                    // disk; a 200 reply restarts the count at 0.
                    int currentLen = (int) start;
                    byte[] buffer = new byte[1024];
                    double progress;
                    while ((len = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                        currentLen = currentLen + len;
                        // Progress is currentLen over getContentLength times 100: 512 bytes
                        // against a content length of 1024 gives 50.0. The listener also receives
                        // that length.
                        progress = (double) currentLen / length * 100.0;
                        if (pListener != null) {
                            pListener.onDownloadProcess(progress, length);
                        }
                        LogUtil.d(TAG, "下载进度：" + progress);
                    }
                    output.close();
                    response.close();
                    // The renamed file is what the early exists check sees on the next call for
                    // this path.
                    rangeFile.renameTo(file);
                    if (pListener != null) {
                        pListener.OnDownloadCompleted();
                    }
                } catch (IOException pE) {
                    pE.printStackTrace();
                    if (pListener != null) {
                        pListener.onDownloadFailed("request sucess but read is faile");
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.i(TAG, "async syncRangeDownload onFailure-->" + LogUtil.getStackTrace(e));
                if (pListener != null) {
                    pListener.onDownloadFailed("request onFailure");
                }
            }
        });
    }
}

/*
 * Wraps one HttpNetClient for the ad code's network calls: fetching the ad configuration, posting
 * signed analytics reports, requesting report URLs and resumable file downloads. Each request is
 * executed with a Callback, so results come back through listener callbacks rather than return
 * values. getCofig feeds a successful config response into BlockConfigManager.saveConfig.
 * postReport is what AnalysisBuilder.postEvent calls after signing. One instance is shared through
 * getInstance.
 */
package talvetro.housead;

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

import talvetro.housead.listener.InterstitialHouseAdRequestStateListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    private final static String TAG = "HouseAd_HttpHelper";

    /**
     * Created once in the constructor and reused for every request.
     */
    private HttpNetClient mClient;
    private static HttpHelper sInstance;


    private HttpHelper() {
        mClient = new HttpNetClient();
    }

    /**
     * Checks twice, outside and inside the class lock, so the lock is taken only while the
     * instance is still missing.
     */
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
     * Appends each entry as key=value followed by &, then drops the final &, e.g. adType=2 and
     * sp=x give baseUrl?adType=2&sp=x, in HashMap iteration order. Returns baseUrl unchanged when
     * there are no parameters, and null when baseUrl is empty.
     */
    private String genUrl(String baseUrl, HashMap<String, Object> keyValues) {
        if (!TextUtils.isEmpty(baseUrl) && (null == keyValues || keyValues.isEmpty())) {
            return baseUrl;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        StringBuilder getUrl = new StringBuilder(baseUrl);
        getUrl.append("?");
        for (Map.Entry<String, Object> entry : keyValues.entrySet()) {
            getUrl.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        return getUrl.deleteCharAt(getUrl.length() - 1).toString();
    }

    public void getCofig(final Context pContext, final String ourAppkey, String blockId, String sp,
                         final InterstitialHouseAdRequestStateListener requestStateListener) {
        if (pContext == null) {
            return;
        }

        // An analytics event of type POST_REQUEST_CONFIG is sent before the request, with empty
        // ids.
        AnalysisBuilder.getInstance().postEvent(pContext, "", "", "", "", InterstitialHouseAdConfiguration.POST_REQUEST_CONFIG);
        HashMap<String, Object> keyValue = new HashMap<>();
        keyValue.put("blockId", blockId);
        keyValue.put("appKey", ourAppkey);
        // adType is the Integer 2 here; genUrl prints it as 2, the same text as adType in the
        // analytics template.
        keyValue.put("adType", 2);
        keyValue.put("sp", sp);
        String baseUrl = InterstitialHouseAdConfiguration.HOST + "api/adconfig/getAdList";

        // baseUrl always ends with a fixed path, so it is never empty, and genUrl returns the full
        // query URL.
        String url = genUrl(baseUrl, keyValue);
        Log.i(TAG, "housead interstitial getConfig-->" + url);
        Request request = new Request.Builder().url(url).method(Connection.Method.GET).build();
        mClient.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response pResponse) {
                // A non-200 response, a missing "data" object or bad JSON reports 101, the same
                // code used for transport failure.
                if (pResponse.getCode() == 200) {
                    String body = pResponse.getBody();
                    LogUtil.d(TAG, "get house ad config response-->" + body);


                    try {
                        JSONObject resultJSONObject = new JSONObject(body);
                        // optJSONObject returns null instead of throwing when data is missing or
                        // is not an object.
                        JSONObject resultContentJSONObject = resultJSONObject.optJSONObject("data");
                        if (null == resultContentJSONObject) {
                            if (null != requestStateListener) {
                                requestStateListener.onRequestFailed(101);
                            }
                            return;
                        }
                        String resultContent = resultContentJSONObject.toString();
                        // The data object is serialized back to text and handed over; saveConfig
                        // parses it again and makes the success or 101 callback itself.
                        BlockConfigManager.getInstance().saveConfig(pContext,resultContent,ourAppkey, requestStateListener);
                    } catch (JSONException pE) {
                        pE.printStackTrace();
                        if (null != requestStateListener) {
                            requestStateListener.onRequestFailed(101);
                        }
                    }
                } else if (null != requestStateListener) {
                    requestStateListener.onRequestFailed(101);
                }
            }

            @Override
            public void onFailure(Exception pE) {
                if (null != requestStateListener) {
                    requestStateListener.onRequestFailed(101);
                }
            }
        });
    }






    /**
     * Copies each map entry into form parameters and POSTs them to POST_HOST plus
     * Stat/Data/collect. A null or empty map logs a warning and sends nothing. The response body
     * is only logged.
     */
    void postReport(Context context,Map<String, String> hashMap,
                    InterstitialHouseAdRequestStateListener requestStateListener) {
        if(null==hashMap||hashMap.isEmpty()){
            Log.w(TAG, "post report hashmap is empty");
            return;
        }
        RequestParams params = new RequestParams();
        for (String key : hashMap.keySet()) {
            params.put(key, hashMap.get(key));
        }
        Request request = new Request.Builder().url(InterstitialHouseAdConfiguration.POST_HOST + "Stat/Data/collect")
                .method(Connection.Method.POST).params(params).build();
        Log.i(TAG, "housead interstitial postReport url-->" + InterstitialHouseAdConfiguration.POST_HOST + "Stat/Data/collect");
        // The whole parameter set is written to the info log through map2Form.
        Log.i(TAG, "housead interstitial postReport content-->" + map2Form(hashMap));
        mClient.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response pResponse) {
                if (pResponse.getCode() == 200) {
                    String response = pResponse.getBody();
                    LogUtil.d(TAG, "housead post reportAdx response-->" + response);
                }

            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(TAG, LogUtil.getStackTrace(e));
            }
        });
    }

    /**
     * report to DSP
     */
    public void reportToDsp(String pUrl) {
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
     * An existing file at pPath counts as finished: OnDownloadCompleted is called and no request
     * is sent. The download goes to pPath + ".tmp", resumes from what an earlier one left there,
     * and is renamed to pPath when complete. An empty url or path returns with no callback.
     */
    public void asyncRangeDownload(String pUrl, String pPath, final DownloadListener pListener) {
        if (TextUtils.isEmpty(pUrl) || TextUtils.isEmpty(pPath)) {
            return;
        }
        File file = new File(pPath);
        if (file.exists()) {
            if (pListener != null) {
                pListener.OnDownloadCompleted();
            }
        } else {
            if (pListener != null) {
                pListener.OnDownloadStarted();
            }
            final long offset;
            //local file path
            File rangeFile = new File(pPath + ".tmp");
            if (rangeFile.exists()) {
                offset = rangeFile.length();
            } else {
                offset = 0;
            }
            // Asks for everything from offset on, e.g. bytes=4096-, or bytes=0- for a fresh
            // download.
            Headers.Builder builder = new Headers.Builder().addHeader("Range", "bytes=" + offset + "-");
            Request request = new Request.Builder().url(pUrl).headers(builder).build();
            LogUtil.d(TAG, "syncRangeDownload url-->" + pUrl);
            LogUtil.d(TAG, "syncRangeDownload path-->" + pPath);
            mClient.newCall(request).execute(new Callback() {
                @Override
                public void onResponse(Response response) {
                    try {
                        LogUtil.d(TAG, "range reponse code -->" + response.getCode());
                        InputStream inputStream = response.toStream();
                        // rw mode keeps the existing bytes of the partial file, so a 206 reply
                        // only appends after them.
                        RandomAccessFile randomAccessFile = new RandomAccessFile(rangeFile, "rw");
                        // A server that ignores the range sends the whole file with 200.
                        long start = response.getCode() == 206 ? offset : 0;
                        // For a 200 reply, writing starts at 0 and overwrites the partial file
                        // from the beginning.
                        randomAccessFile.seek(start);
                        int length = response.getContentLength();
                        LogUtil.d(TAG, "server file length -->" + length);
                        // Progress counts from start. The percentage is pro / length * 100, e.g.
                        // 512 of 2048 bytes gives 25.0.
                        int pro = (int) start;
                        byte[] buffer = new byte[1024];
                        int len;
                        // Reads in 1024-byte chunks until end of stream, reporting progress after
                        // each chunk.
                        while ((len = inputStream.read(buffer)) != -1) {
                            randomAccessFile.write(buffer, 0, len);
                            pro += len;
                            double process = (double) pro / length * 100;
                            if (pListener != null) {
                                pListener.onDownloadProcess(process, length);
                            }
                            LogUtil.d(TAG, "下载进度：" + String.valueOf(process));
                        }
                        // Both are closed before the rename, so all written bytes are flushed
                        // before the file moves to pPath.
                        response.close();
                        randomAccessFile.close();
                        // Moving the .tmp file to pPath makes any later call for the same path
                        // take the early completed branch.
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

    /**
     * Joins entries as key=value pairs separated by &, e.g. a=1 and b=2 give a=1&b=2; a null or
     * empty map gives the empty string.
     */
    public static String map2Form(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        if (null == map) {
            return stringBuilder.toString();
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // drop the trailing "&"
        return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
    }

}

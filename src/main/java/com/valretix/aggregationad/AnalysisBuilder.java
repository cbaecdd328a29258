/*
 * Singleton that sends each report bean as a URL-encoded form POST to POST_HOST + POST_API. The
 * body is built on the caller's thread; the network call runs on one single-thread executor, so
 * posts go out one at a time in the order they were submitted. Errors are logged and never thrown.
 */
package com.valretix.aggregationad;

import android.content.Context;
import android.util.Log;

import com.valretix.aggregationad.bean.ReportInfoBean;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the adapters' report events to the report host, one form POST each, on its own thread.
 */
public class AnalysisBuilder {
    private static final String TAG = "ValretixAd_AnalysisBuilder";
    private static AnalysisBuilder analysisBuilder;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private AnalysisBuilder() {
    }

    public static synchronized AnalysisBuilder getInstance() {
        if (analysisBuilder == null) {
            analysisBuilder = new AnalysisBuilder();
        }
        return analysisBuilder;
    }

    /**
     * context may be null. Never throws: a failed post is only logged.
     */
    public void postEvent(Context context, ReportInfoBean bean) {
        try {
            final String url = AggregationAdConfiguration.POST_HOST + AggregationAdConfiguration.POST_API;
            // Each field goes through enc, so null becomes an empty value, and a null context
            // sends an empty packageName. A null bean throws here and is caught by the outer
            // catch.
            final String body = "blockId=" + enc(bean.blockId) + "&eventType=" + enc(bean.eventType)
                    + "&sdkVersion=" + enc(bean.sdkVersion) + "&platformName=" + enc(bean.platformName)
                    + "&adType=" + enc(bean.adType)
                    + "&packageName=" + enc(context == null ? "" : context.getPackageName());
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.d(TAG, "postEvent " + body + " -> " + connection.getResponseCode());
                        } else {
                            // Called even without logging: HttpURLConnection may buffer the body,
                            // and reading the response code is what sends the request and waits
                            // for the server's reply.
                            connection.getResponseCode();
                        }
                        connection.disconnect();
                    } catch (Exception e) {
                        Log.w(TAG, "postEvent failed: " + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "postEvent failed: " + e);
        }
    }

    private static String enc(String value) throws Exception {
        // Null is encoded as an empty string; UTF-8 is always supported, so the declared exception
        // does not arise from the charset.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}

/*
 * Holds one shared Apache HttpClient and ResponseProcessor behind a lazily created singleton, and
 * uses them to fetch the install-reminder config on a pool thread, handing the processed body to a
 * listener. The client is built once in the constructor with a thread-safe connection manager, so
 * pool threads can share it. Helpers build GET query strings and JSON bodies from maps, and
 * isNewUser reports whether the app was first installed today.
 */
package com.talvetro.ad.video.housead.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.talvetro.ad.video.housead.HouseAdVideoConfig;
import com.talvetro.ad.video.housead.listener.HouseAdVideoInstallNoticeListener;
import com.talvetro.ad.video.housead.utils.ThreadPoolExecutorManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkExecute {

    public static final String TAG = "HouseAd_NetworkExecute";

    private HttpClient mHttpClient;

    private static NetworkExecute sInstance;

    private ResponseProcessor responseProcessor;

    private NetworkExecute() {
        generateHttpClient();
        responseProcessor = new ResponseProcessor();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance with its own
     * connection pool.
     */
    public static synchronized NetworkExecute getInstance() {
        if(null == sInstance) {
            sInstance = new NetworkExecute();
        }
        return sInstance;
    }


    /**
     * Returns null for a null or empty url and the url unchanged when there are no params;
     * otherwise it appends each entry as key=value, joined by '&', using the value's toString, in
     * the HashMap's iteration order.
     */
    private String genUrl(String url, HashMap<String, Object> params) {
        String format = null;

        if(!TextUtils.isEmpty(url)) {
            if(null == params || params.isEmpty()) {
                format = url;
            } else {
                StringBuilder sb = new StringBuilder(url);
                sb.append("?");
                Iterator<Map.Entry<String, Object>> iterator = params.entrySet()
                        .iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    sb.append(entry.getKey()).append("=").append(entry.getValue())
                            .append("&");
                }
                // Drops the trailing '&' left by the last entry, e.g. "u?a=1&b=2&" becomes
                // "u?a=1&b=2".
                sb.deleteCharAt(sb.length() - 1);
                url = sb.toString();
                format = url;
            }
        }
        return format;
    }

    /**
     * Copies every entry into a JSONObject and returns its text; if put throws (JSONObject rejects
     * a null key), the error is logged and the entries added so far are still returned.
     */
    private String genEntity(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch(JSONException e) {
            Log.e(TAG, "json data error for post");
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void generateHttpClient() {
        HttpParams params = new BasicHttpParams();

        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        ConnManagerParams.setMaxTotalConnections(params, 100);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the plain http scheme on port 80 is registered with the connection manager.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        // ThreadSafeClientConnManager lets the single client serve concurrent requests from
        // executor threads.
        ClientConnectionManager conn = new ThreadSafeClientConnManager(
                params, schemeRegistry);

        mHttpClient = new DefaultHttpClient(conn, params);
    }
    /**
     * 执行安装提醒配置请求
     */
    public void executorInstallNoticeConfigRequest(final HouseAdVideoInstallNoticeListener houseAdVideoInstallNoticeListener){
       // Runs off the caller's thread. The listener is called on a pool thread, and only when the
       // request and processing succeed, since any exception is just printed.
       ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
           @Override
           public void run() {
               try {
                   HttpUriRequest req = new HttpGet(HouseAdVideoConfig.NOTICE_HOST + "adsconfig/installremind?timestamp="+System.currentTimeMillis());
                   if(HouseAdVideoConfig.DEBUG_LOG){
                       // The logged URL reads currentTimeMillis again, so its timestamp can differ
                       // slightly from the one sent.
                       Log.v(TAG,"InstallNotice request Url\uff1a " + HouseAdVideoConfig.NOTICE_HOST + "adsconfig/installremind?timestamp="+System.currentTimeMillis());
                   }
                   HttpResponse response = mHttpClient.execute(req);
                   String resultStr = responseProcessor.analysisResponse(response, null);
                   houseAdVideoInstallNoticeListener.onInstallNoticeRequestFinished(resultStr);
               } catch(Exception e) {
                   e.printStackTrace();
               }
           }
       });
    }

    /**
     * Returns "1" when the package's firstInstallTime falls on today's local calendar date and "0"
     * otherwise, comparing day, then month, then year. A failed package lookup also gives "1". For
     * example, an install on the 3rd checked on the 3rd of the same month and year gives "1";
     * checked on the 4th it gives "0".
     */
    public String isNewUser(Context context){
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            long installTime = info.firstInstallTime;
            Time now = new Time();
            now.setToNow();
            Time installed = new Time();
            installed.set(installTime);
            if(installed.monthDay!=now.monthDay){
                return "0";
            }else if(installed.month!=now.month){
                return "0";
            }else if(installed.year!=now.year){
                return "0";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1";
    }
}

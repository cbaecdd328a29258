/*
 * Runs the SDK's HTTP traffic over one pooled client: fetching the ad configuration, posting
 * analytics events, fetching install-reminder settings and calling report URLs. Each request
 * method posts a Runnable to the general executor of ThreadPoolExecutorManager, executes it
 * through mHttpClient and has ResponseProcessor.analysisResponse turn the response into a string.
 * Results go to BlockConfigManager, a listener or the log, and exceptions inside the tasks are
 * caught and printed. isNewUser stands apart and works out synchronously whether the app was first
 * installed today.
 */
package talvetro.housead.Network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import talvetro.housead.AnalysisBuilder;
import talvetro.housead.BlockConfigManager;
import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.listener.InterstitialHouseAdInstallNoticeListener;
import talvetro.housead.listener.InterstitialHouseAdRequestStateListener;
import talvetro.housead.utility.ThreadPoolExecutorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class NetworkExecute {
    
    public static final String TAG = "InterstitialHouseAd_NetworkExecute";
    /**
     * Single instance, so every request shares one client and one connection pool.
     */
    private static NetworkExecute sInstance;
    
    /**
     * Built once in the constructor and used from many executor threads at once, which is why it
     * sits on a thread-safe connection manager.
     */
    private HttpClient mHttpClient;

    private ResponseProcessor responseProcessor;

    private NetworkExecute(){
        generateHttpClient();
        responseProcessor = new ResponseProcessor();
    }
    
    public static synchronized NetworkExecute  getInstance(){
        if(sInstance == null){
            sInstance = new NetworkExecute();
        }
        return sInstance;
    }
    
    
    /**
     * Allows up to 20 connections per route and 100 in total. Only the plain http scheme on port
     * 80 is registered with the connection manager.
     */
    private void generateHttpClient(){
        HttpParams httpParams = new BasicHttpParams();
        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRouteBean);
        ConnManagerParams.setMaxTotalConnections(httpParams, 100);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
    }

    /**
     * Returns at once. A null context skips both the event and the request without telling the
     * listener; otherwise the config-request event is posted before the network task runs.
     */
    public void executorConfigRequest(final Context context, final String ourAppkey, final String blockId,final String sp,
                                      final InterstitialHouseAdRequestStateListener requestStateListener){
        if(context != null){
            AnalysisBuilder.getInstance().postEvent(context,"","","","",InterstitialHouseAdConfiguration.POST_REQUEST_CONFIG);
            ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // The parameters are joined into the URL as given; adType is fixed at 2.
                        String url = InterstitialHouseAdConfiguration.HOST + "api/adconfig/getAdList?blockId=" + blockId + "&appKey=" + ourAppkey + "&adType=2&sp=" + sp;
                        HttpUriRequest request = new HttpGet(url);
                        if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                            Log.v(TAG, "request config url\uff1a"+url);
                        }
                        
                        HttpResponse response = mHttpClient.execute(request);
                        JSONObject jsonObject = new JSONObject(responseProcessor.analysisResponse(response, requestStateListener));
                        Log.v(TAG, "jsonObject: " + jsonObject.toString());
                        // Only a success field equal to the string "true" leads to saving; any
                        // other value ends the task without calling the listener.
                        if("true".equals(jsonObject.getString("success"))){
                            String resultContent = jsonObject.getString("data");
                            // getString throws when data is absent, which lands in the catch below
                            // and is reported as 101.
                            if(resultContent != null && !"".equals(resultContent)){
                                BlockConfigManager.getInstance().saveConfig(context,resultContent,ourAppkey,requestStateListener); 
                            } else{
                                if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                                    Log.e(TAG, "syncConfig failed!!!");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                            Log.e(TAG, "syncConfig error");
                        }
                        // Every failure here, whether network, parsing, a missing success field or
                        // saving, is reported with the same code 101.
                        requestStateListener.onRequestFailed(101);
                    }
                }
            });
        }
    }
    
    
    /**
     * Sends one analytics event: each map entry becomes a field of a UTF-8 form-encoded POST to
     * Stat/Data/collect on POST_HOST. The JSON form of the map is built only for logging.
     */
    public void executorAnalysisPost(Context context, final HashMap<String, String> hashMap, final InterstitialHouseAdRequestStateListener requestStateListener){
        if(context != null){
            ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        String params = new JSONObject(hashMap).toString();
                        if(InterstitialHouseAdConfiguration.REPORT_LOG){
                            Log.v(TAG, "post url\uff1a "+InterstitialHouseAdConfiguration.POST_HOST+"Stat/Data/collect"+" "+params);
                        }

                        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                        // toString is called on each key and value, so a null entry throws; the
                        // catch then logs an error and the event is not sent.
                        for(Iterator iter = hashMap.entrySet().iterator();iter.hasNext();){
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = entry.getKey().toString();
                            String value = entry.getValue().toString();
                            pairs.add(new BasicNameValuePair(key, value));
                        }
                        
                        Log.v(TAG, "");
                        HttpUriRequest httpRequest = new HttpPost(InterstitialHouseAdConfiguration.POST_HOST+"Stat/Data/collect");
                        HttpEntity httpentity = new UrlEncodedFormEntity(pairs,"UTF-8");
                        ((HttpPost)httpRequest).setEntity(httpentity);
                        
                        // Used only in the result log line.
                        String postUrl = InterstitialHouseAdConfiguration.POST_HOST+"Stat/Data/collect"+" "+params;
                        HttpResponse response = mHttpClient.execute(httpRequest);
                        // The listener is handed to analysisResponse, but this method does nothing
                        // with the body besides logging it.
                        String entityString = responseProcessor.analysisResponse(response, requestStateListener);
                        if(InterstitialHouseAdConfiguration.REPORT_LOG){
                            Log.v(TAG, "post result\uff1a "+entityString +" postUrl:"+postUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                            Log.e(TAG, "posturl error");
                        }
                    }
                }
            });
        }
    }
    


    /**
     * Fetches the install-reminder settings and hands the raw response string to the listener.
     * Failures are only printed, so the listener is not called then.
     */
    public void executorInstallNoticeConfigRequest(
            final InterstitialHouseAdInstallNoticeListener interstitialHouseAdInstallNoticeListener) {

        ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    String url_header = InterstitialHouseAdConfiguration.NOTICE_HOST + "adsconfig/installremind";

                    // The current time is added as a timestamp parameter, so each request has a
                    // distinct URL.
                    HttpUriRequest request = new HttpGet(url_header+"?timestamp="+System.currentTimeMillis());

                    if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                        Log.v(TAG, "InstallNotice request Url\uff1a "+url_header+"?timestamp="+System.currentTimeMillis());
                    }
                    HttpResponse response = mHttpClient.execute(request);
                    String  result = responseProcessor.analysisResponse(response, null);
                    
                    interstitialHouseAdInstallNoticeListener.onInstallNoticeRequestFinished(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
    }

    /**
     * Sends a GET to the given report URL; a null context or empty URL skips it. The response is
     * only logged and nothing reaches the caller.
     */
    public void reportToDsp(final Context context,final String url){

        if(context != null && !TextUtils.isEmpty(url)){
            ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
                
                @Override
                public void run() {
                    try {

                        HttpUriRequest request = new HttpGet(url);
                        if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                            Log.v(TAG, "report to dsp url-->" +url);
                        }
                        HttpResponse response = mHttpClient.execute(request);
                        JSONObject jsonObject = new JSONObject(responseProcessor.analysisResponse(response, null));
                        Log.v(TAG, "jsonObject: " + jsonObject.toString());
                        // optString and optJSONObject return defaults instead of throwing, so a
                        // missing field only changes which log line appears.
                        if("true".equals(jsonObject.optString("success"))){
                            JSONObject resultContent = jsonObject.optJSONObject("data");
                            if(resultContent == null){
                                if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                                    Log.e(TAG, "report to dsp failed!!!");
                                }
                            } else{
                                if(InterstitialHouseAdConfiguration.DEBUG_LOG){
                                    Log.v(TAG, "report to dsp resultContent\uff1a"+resultContent );
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    
    
    /**
     * Returns "1" when the app's first install falls on today's calendar date and "0" otherwise;
     * an install at 23:59 gives "1" then, but "0" one minute later. A failed package lookup also
     * yields "1".
     */
    public String isNewUser(Context context) {

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            Long firstInstallTime = pi.firstInstallTime;

            Time current = new Time();
            current.setToNow(); // take current time

            Time firstInstall = new Time();
            firstInstall.set(firstInstallTime); 

            // Day, month and year are compared in the device's default time zone, which Time uses
            // when none is given.
            if (current.monthDay == firstInstall.monthDay
                    && current.month == firstInstall.month
                    && current.year == firstInstall.year) {
                return "1";
            } else {
                return "0";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1";
    }
    
    
    
    
}

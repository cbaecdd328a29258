/*
 * Delivers a prepared JSON log payload to the report endpoint over HTTPS. It signs the payload
 * with the store's report ID and sign key, then posts it with headers describing the SDK, app and
 * device. The outcome is turned into a ResultCallback call, and once a connection is opened it is
 * disconnected in every case.
 */
package com.dorrarex.SDK.log.report.http;

import android.content.Context;

import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.Encoder;
import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.SdkContext;
import com.dorrarex.SDK.log.report.ReportListener;
import com.dorrarex.SDK.log.report.ReportSenderBase;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpReportSender extends ReportSenderBase {

    /** Base URL of the log upload (a setting: tests point it at a local HTTPS server). */
    public static String REPORT_HOST = "https://loghub.example/";

    public HttpReportSender(Context context) {
        super(context);
    }


    @Override
    protected void sendReport(JSONObject jsonObject, List sessions, ReportListener.ResultCallback callback) {
        Logger.debug("upload","sendReport！！" + jsonObject.toString());
        HttpsURLConnection conn = null;
        try {
            // The signature is built from "POST", this report-ID URL, the body and the sign key,
            // all concatenated and then digested and encoded. The request itself goes to a URL
            // carrying only the sign as a query parameter.
            String url = REPORT_HOST + "report/sdk/" + Dorrarex.sharedInstance().getStore().getReportId();
            String sign = Encoder.encode(Encoder.digest("POST" + url+jsonObject.toString() + Dorrarex.sharedInstance().getStore().getSignKey()));
            url = REPORT_HOST + "report/sdk?sign="+sign;
            URL urlCon = new URL(url);

            // A non-HTTPS host makes this cast throw, and that failure reaches the caller through
            // onError.
            conn = (HttpsURLConnection) urlCon.openConnection();
            //Post请求不能使用缓存
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            Date now= new Date();
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The request ID is derived from the current time through Encoder.formatRequestId.
            conn.setRequestProperty("x-clad-rqid", Encoder.formatRequestId(now));
            conn.setRequestProperty("x-clad-uuid", Dorrarex.sharedInstance().getStore().getUuid());
            conn.setRequestProperty("x-clad-appid", SdkContext.getInstance().getDeviceInfo().getAppId());
            conn.setRequestProperty("x-clad-model", SdkContext.getInstance().getDeviceInfo().getModel());
            conn.setRequestProperty("x-clad-osver", SdkContext.getInstance().getDeviceInfo().getOsVersion());
            conn.setRequestProperty("x-clad-os", "Android");
            conn.setRequestProperty("x-clad-appver", SdkContext.getInstance().getDeviceInfo().getAppVersion());
            conn.setRequestProperty("x-clad-version", "2.3.0");

            conn.setRequestProperty("x-clad-bundleid", SdkContext.getInstance().getDeviceInfo().getBundleId());
            Logger.debug("upload_header",conn.getRequestProperties().toString());
            conn.connect();
            // Try-with-resources closes the body stream before the status is read, so the whole
            // request has been sent by then.
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                out.writeBytes(jsonObject.toString());
                out.flush();
            }
            //请求完毕之后，获取返回的状态码，判断是否请求成功
            long responseCode = conn.getResponseCode();
            // Only status 200 calls onSuccess with the sessions. Any other status calls neither
            // callback.
            if (responseCode==HttpURLConnection.HTTP_OK) {
                callback.onSuccess(sessions);
            }
        }catch (Exception e) {
            // Any exception in building the URL, reading headers, connecting or writing is
            // reported as its toString().
            callback.onError(e.toString());
        } finally {
            // conn is still null if the failure happened before openConnection, and then there is
            // nothing to disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}

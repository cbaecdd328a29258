/*
 * Returns the body of an HttpClient response as a UTF-8 string when the status is in 200–299. A
 * 404 or a 500 instead raises an IOException with the message "HTTP 404" or "HTTP 500".
 */
package talvetro.housead.Network;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import talvetro.housead.listener.InterstitialHouseAdRequestStateListener;

import java.io.IOException;

/**
 * 读取 HttpClient 响应的正文；非 2xx 状态抛出 IOException（调用处统一捕获）。
 */
public class ResponseProcessor {

    public String analysisResponse(HttpResponse response, InterstitialHouseAdRequestStateListener listener)
            throws IOException {
        int code = response.getStatusLine().getStatusCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}

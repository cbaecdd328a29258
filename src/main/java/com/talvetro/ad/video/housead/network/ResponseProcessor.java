/*
 * Turns an HTTP reply into its body text. The body is read fully as UTF-8 before the status is
 * checked.
 */
package com.talvetro.ad.video.housead.network;

import com.talvetro.ad.video.housead.listener.HouseAdVideoRequestStateListener;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ResponseProcessor {

    /** The body of a 200 reply; null for any other. */
    public String analysisResponse(HttpResponse response, HouseAdVideoRequestStateListener listener) throws IOException {
        // A reply with no entity gives null. The body is read even when the status is not 200.
        String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
        return response.getStatusLine().getStatusCode() == 200 ? body : null;
    }
}

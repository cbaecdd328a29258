package com.talvetro.ad.video.housead.network;

import com.talvetro.ad.video.housead.listener.HouseAdVideoRequestStateListener;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ResponseProcessor {

    /** The body of a 200 reply; null (and onRequestFailed with the status) for any other. */
    public String analysisResponse(HttpResponse response, HouseAdVideoRequestStateListener listener) throws IOException {
        int code = response.getStatusLine().getStatusCode();
        String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
        if (code != 200) {
            if (listener != null) {
                listener.onRequestFailed(code);
            }
            return null;
        }
        return body;
    }
}

package com.talvetro.ad.common.http;

import com.talvetro.ad.common.http.builder.Request;
import com.talvetro.ad.common.http.core.call.Call;

/**
 * Small HTTP client of the talvetro SDKs: a call is built from a {@link Request} (or a URL for a GET)
 * and runs on a worker thread when it is executed.
 */
public class HttpNetClient {

    public Call newCall(Request request) {
        return new Call(request);
    }

    public Call newCall(String url) {
        return new Call(new Request.Builder().url(url).build());
    }
}

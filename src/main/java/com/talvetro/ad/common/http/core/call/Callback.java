package com.talvetro.ad.common.http.core.call;

import com.talvetro.ad.common.http.core.Response;

/** Called on the call's worker thread. */
public interface Callback {
    void onResponse(Response response);

    void onFailure(Exception e);
}

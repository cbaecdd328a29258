/*
 * Runs one Request on a shared thread pool: execute returns at once, and the worker opens the
 * connection and then calls either onFailure or onResponse on that worker thread. Call holds no
 * result, so the Callback is the only way to get the outcome.
 */
package com.talvetro.ad.common.http.core.call;

import com.talvetro.ad.common.http.builder.Request;
import com.talvetro.ad.common.http.core.Response;
import com.talvetro.ad.common.http.core.connection.Connection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One request; {@link #execute(Callback)} runs it on a worker thread and returns at once. */
public class Call {
    /**
     * Shared by every Call; the cached pool creates threads as needed and reuses idle ones, so
     * many calls at once run in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Request request;

    public Call(Request request) {
        this.request = request;
    }

    public void execute(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = Connection.open(request);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // An exception thrown by onResponse is not caught here, and nothing here closes
                // the Response, so closing it is left to the callback.
                callback.onResponse(response);
            }
        });
    }
}

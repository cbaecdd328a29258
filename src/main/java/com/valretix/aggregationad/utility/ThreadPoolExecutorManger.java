/*
 * Lazily created process-wide holder of one background executor that is shared by callers.
 */
package com.valretix.aggregationad.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the background executor the video adapters run their SDK calls on.
 */
public class ThreadPoolExecutorManger {
    private static ThreadPoolExecutorManger instance;
    /**
     * A single thread, so submitted tasks run one at a time in submission order; it is never shut
     * down here.
     */
    private final ExecutorService mVideoExecutor = Executors.newSingleThreadExecutor();

    private ThreadPoolExecutorManger() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ThreadPoolExecutorManger getInstance() {
        if (instance == null) {
            instance = new ThreadPoolExecutorManger();
        }
        return instance;
    }

    public ExecutorService getVideoExecutor() {
        return mVideoExecutor;
    }
}

/*
 * Lazily created process-wide singleton holding one cached thread pool, which reuses idle threads
 * and creates new ones on demand; getInstance is synchronized so concurrent first calls share one
 * instance.
 */
package com.talvetro.ad.video.housead.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutorManager {
    private static ThreadPoolExecutorManager sInstance;
    private final ExecutorService mGeneralExecutor = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolExecutorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolExecutorManager();
        }
        return sInstance;
    }

    public ExecutorService getGeneralExecutor() {
        return mGeneralExecutor;
    }
}

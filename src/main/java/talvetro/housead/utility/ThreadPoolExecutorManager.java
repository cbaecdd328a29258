/*
 * Lazily creates one shared instance that holds a single cached thread pool, which callers take
 * for background work.
 */
package talvetro.housead.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 共用的后台线程池
 */
public class ThreadPoolExecutorManager {

    private static ThreadPoolExecutorManager sInstance;
    /**
     * A cached pool starts a new thread when no idle one is free and reuses idle threads for later
     * tasks.
     */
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

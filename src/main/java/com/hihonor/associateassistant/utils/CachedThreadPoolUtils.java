/*
 * Lazily creates one shared cached thread pool and runs submitted tasks on it, starting threads as
 * needed and reusing idle ones.
 */
package com.hihonor.associateassistant.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedThreadPoolUtils {
    private volatile static CachedThreadPoolUtils instance;
    private ExecutorService executor;

    private CachedThreadPoolUtils() {
        executor = Executors.newCachedThreadPool();
    }

    public static CachedThreadPoolUtils getInstance() {
        // Double-checked locking; the volatile field makes other threads see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (CachedThreadPoolUtils.class) {
                if (instance == null) {
                    instance = new CachedThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    /**
     * executor handler
     *
     * @param runnable runnable
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

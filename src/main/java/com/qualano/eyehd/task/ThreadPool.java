/*
 * Lazily creates one process-wide holder for a single executor that callers submit their
 * background tasks to.
 */
package com.qualano.eyehd.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background threads. The pool grows as needed, so a task that runs for a long
 * time (a status poller) never holds up short ones.
 */
public class ThreadPool {
    private static ThreadPool instance;
    /**
     * A cached pool reuses idle threads and ends those that stay idle for 60 seconds.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}

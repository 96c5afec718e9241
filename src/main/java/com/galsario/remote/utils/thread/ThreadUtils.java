package com.galsario.remote.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs work on the app's background threads.
 */
public final class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    /**
     * Runs the work on a background thread named after it while it runs; the Future cancels it.
     */
    public static Future<?> execute(Runnable runnable, String name) {
        return EXECUTOR.submit(() -> {
            Thread thread = Thread.currentThread();
            String previous = thread.getName();
            thread.setName(name);
            try {
                runnable.run();
            } finally {
                thread.setName(previous);
            }
        });
    }
}

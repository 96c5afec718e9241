/*
 * Holds core size, maximum size and keep-alive settings and turns them into ThreadPoolExecutor
 * instances. The newExecutor shortcuts supply a default queue, the default thread factory or the
 * abort handler, and all of them end in createExecutor. createExecutor reads the current settings
 * at call time, so later setter calls affect only executors created afterwards.
 */
package com.galsario.remote.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolBuilder {
    /**
     * With AbortPolicy a rejected task makes execute() throw RejectedExecutionException.
     */
    private static final RejectedExecutionHandler DEFAULT_REJECT_HANDLER = new ThreadPoolExecutor.AbortPolicy();

    private int maxPoolSize = 128;
    private int corePoolSize = 8;
    private long keepAliveSeconds = TimeUnit.MINUTES.toSeconds(1);

    public ThreadPoolExecutor newExecutor() {
        // The queue is unbounded, so ThreadPoolExecutor never starts threads beyond corePoolSize;
        // maxPoolSize matters only with a bounded queue.
        return newExecutorWithFactory(new LinkedBlockingQueue<>(), Executors.defaultThreadFactory());
    }

    public ThreadPoolExecutor newExecutorWithQueue(BlockingQueue<Runnable> queue) {
        return newExecutorWithFactory(queue, Executors.defaultThreadFactory());
    }

    public ThreadPoolExecutor newExecutorWithHandler(BlockingQueue<Runnable> queue, RejectedExecutionHandler handler) {
        return createExecutor(queue, Executors.defaultThreadFactory(), handler);
    }

    public ThreadPoolExecutor newExecutorWithFactory(BlockingQueue<Runnable> queue, ThreadFactory threadFactory) {
        return createExecutor(queue, threadFactory, DEFAULT_REJECT_HANDLER);
    }

    public ThreadPoolExecutor createExecutor(BlockingQueue<Runnable> queue,
                                             ThreadFactory threadFactory,
                                             RejectedExecutionHandler rejectHandler) {
        // Throws IllegalArgumentException for inconsistent settings, such as maxPoolSize below
        // corePoolSize or a negative keep-alive, which the setters do not check.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveSeconds,
                TimeUnit.SECONDS,
                queue,
                threadFactory,
                rejectHandler
        );

        // For LinkedBlockingQueue pools, idle core threads exit after the keep-alive; the positive
        // check is required because allowCoreThreadTimeOut rejects a zero keep-alive.
        if (queue instanceof LinkedBlockingQueue) {
            if (keepAliveSeconds > 0) {
                executor.allowCoreThreadTimeOut(true);
            }
        }

        return executor;
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public long getKeepAliveSeconds() {
        return keepAliveSeconds;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public ThreadPoolBuilder setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
        return this;
    }

    public ThreadPoolBuilder setKeepAliveSeconds(long keepAliveSeconds) {
        this.keepAliveSeconds = keepAliveSeconds;
        return this;
    }

    public ThreadPoolBuilder setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        return this;
    }
}

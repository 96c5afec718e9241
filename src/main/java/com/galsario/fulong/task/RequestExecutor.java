package com.galsario.fulong.task;

import com.galsario.fulong.executor.FulongExecutor;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a FulongTask and lets the calling thread wait for its result.
 */
public class RequestExecutor {
    private final FulongTask task;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile boolean cancelled;

    public RequestExecutor(FulongTask task) {
        this.task = task;
        task.addCallback((t, result, finished) -> {
            if (finished) {
                done.countDown();
            }
        });
    }

    public FulongTask getTask() {
        return task;
    }

    public void start() {
        task.start();
    }

    /**
     * Blocks until the task ended and returns its code (2 success, 1 cancelled, else an error).
     */
    public int await() throws InterruptedException {
        done.await();
        final int code = task.getCode();
        return code == 0 && cancelled ? FulongExecutor.ResultCode.CANCELLED : code;
    }

    /**
     * Cancels the task; a waiting await returns at once.
     */
    public void cancel() {
        cancelled = true;
        task.cancel();
        done.countDown();
    }
}

package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.executor.FulongExecutor.ResultCode;
import com.galsario.fulong.response.FulongResponse;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A job of one or more cloud API calls, run step by step on a worker thread. handleResult is called
 * with step 0 first; there and for each answer the subclass may start the next request (the step it
 * names comes back with the answer) or retry the last one. When no request is left the task ends:
 * result 2 for success, 1 when cancelled, else the code of the call that failed (a
 * FulongExecutor.ResultCode), and every listener hears it once.
 */
public abstract class FulongTask {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "FulongTask");
        thread.setDaemon(true);
        return thread;
    });
    private static final int MAX_RETRIES = 3;

    public interface TaskListener {
        /**
         * finished is true for the one call that ends the task.
         */
        void onFinished(FulongTask task, int result, boolean finished);
    }

    private final FulongAccount account;
    private final int taskId = IDS.incrementAndGet();
    private final FulongExecutor executor = new FulongExecutor();
    private final List<TaskListener> callbacks = new CopyOnWriteArrayList<>();
    private volatile TaskListener listener;
    private volatile boolean cancelled;
    private Future<?> future;

    private int nextStep;
    private FulongRequest nextRequest;
    private long nextDelay;
    private int lastStep;
    private FulongRequest lastRequest;
    private int retries;

    private volatile int code;
    private volatile ErrorInfo error;
    private volatile FulongResponse response;
    private volatile X509Certificate[] certificates;

    protected FulongTask(FulongAccount account) {
        this.account = account;
    }

    public FulongAccount getAccount() {
        return account;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void addCallback(TaskListener callback) {
        callbacks.add(callback);
    }

    public void execute(TaskListener listener) {
        setListener(listener);
        start();
    }

    public synchronized void start() {
        future = WORKERS.submit(this::run);
    }

    public void stop() {
        cancel();
    }

    public synchronized void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * The task's result: 2 success, 1 cancelled, else the failed call's result code; 0 while it
     * runs.
     */
    public int getCode() {
        return code;
    }

    public ErrorInfo getError() {
        return error;
    }

    public ErrorInfo getErrorInfo() {
        return error;
    }

    /**
     * The last answer received.
     */
    public FulongResponse getResult() {
        return response;
    }

    /**
     * The server's chain when the task failed on an untrusted certificate.
     */
    public X509Certificate[] getCertificates() {
        return certificates;
    }

    protected void startRequest(int step, FulongRequest request) {
        nextStep = step;
        nextRequest = request;
        nextDelay = 0;
    }

    /**
     * Sends the last request again after the delay, up to three times.
     */
    protected void retryAfter(long delayMs) {
        if (lastRequest != null && retries < MAX_RETRIES) {
            retries++;
            nextStep = lastStep;
            nextRequest = lastRequest;
            nextDelay = delayMs;
        }
    }

    /**
     * Subclasses handle the answer first and then call this. Here an answer that no further
     * request follows ends the task: a failed call, or an answer whose code is not 20200, becomes
     * the task's error. Returns whether the task goes on.
     */
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        if (step == 0 || nextRequest != null) {
            return nextRequest != null;
        }
        if (requestCode != ResultCode.HTTP_RESULT_SUCC) {
            code = requestCode;
            error = new ErrorInfo(response.getCode(), response.getMessage());
            certificates = response.getCertificates();
        } else if (response.getCode() != FulongResponse.CODE_SUCCESS) {
            code = ResultCode.SERVER_ERROR;
            error = new ErrorInfo(response.getCode(), response.getMessage());
        }
        return false;
    }

    private void run() {
        try {
            handleResult(0, null, 0, null);
            while (nextRequest != null && !cancelled) {
                int step = nextStep;
                FulongRequest request = nextRequest;
                long delay = nextDelay;
                nextRequest = null;
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                lastStep = step;
                lastRequest = request;
                FulongResponse answer = executor.execute(request);
                response = answer;
                if (cancelled) {
                    break;
                }
                handleResult(step, request, answer.getResultCode(), answer);
            }
        } catch (InterruptedException e) {
            cancelled = true;
        } catch (RuntimeException e) {
            LOG.error("task {} failed:\n", this, e);
            if (error == null) {
                code = ResultCode.SERVER_ERROR;
                error = new ErrorInfo(0, e.toString());
            }
        }
        if (cancelled) {
            code = ResultCode.CANCELLED;
        } else if (error == null) {
            code = ResultCode.HTTP_RESULT_SUCC;
        }
        LOG.trace("task {} result:{} error:{}", this, code, error);
        TaskListener current = listener;
        if (current != null) {
            current.onFinished(this, code, true);
        }
        for (TaskListener callback : callbacks) {
            callback.onFinished(this, code, true);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + taskId;
    }
}

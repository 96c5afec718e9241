/*
 * Subclasses implement enqueue and hand each request's work to execute, which submits it to a
 * single worker thread. Tasks therefore run one at a time in submission order. The queued list
 * holds their futures so that cancel can reach every task that has not finished. applyProxy stores
 * proxy settings that subclasses read through the protected getters when they build their
 * connections.
 */
package com.galsario.remote.rmm.session.callback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs HTTP requests one after another on a worker thread and reports each result to its
 * listener. A cancel drops the request still waiting or running.
 */
public abstract class HttpCallbackBase {

    protected static final boolean DEBUG = false;

    /**
     * One thread gives the one-after-another order; a second request waits until the first task
     * returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only touched inside the synchronized methods, which guard it with the object's lock.
     */
    private final List<Future<?>> queued = new ArrayList<>();
    private boolean proxyEnabled;
    private String proxyUser;
    private String proxyPassword;

    public enum HttpResult {
        RESULT_UNKNOWN,
        RESULT_SUCC,
        RESULT_FAIL
    }

    public interface HttpResultListener {
        /**
         * @return true to send the request again after a pause
         */
        boolean onResult(HttpResult result, String errorMessage, HttpResponse response);
    }

    public static class HttpResponse {
        private final int responseCode;
        private final InputStream body;

        public HttpResponse(int responseCode, InputStream body) {
            this.responseCode = responseCode;
            this.body = body;
        }

        public int getResponseCode() {
            return responseCode;
        }

        @Override
        public String toString() {
            return "HttpResponse{" + responseCode + "}";
        }
    }

    public abstract void enqueue(HttpRequest request, HttpResultListener listener);

    protected synchronized void execute(Runnable task) {
        // Removes finished futures first, so the list holds only pending work and does not grow
        // with every request.
        for (Iterator<Future<?>> it = queued.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        queued.add(executor.submit(task));
    }

    public synchronized void cancel() {
        for (Future<?> f : queued) {
            // cancel(true) interrupts a running task, which stops only if that task reacts to
            // interruption; tasks still waiting never start.
            f.cancel(true);
        }
        queued.clear();
    }

    public void applyProxy(boolean enabled, String user, String password) {
        proxyEnabled = enabled;
        proxyUser = user;
        proxyPassword = password;
    }

    protected boolean isProxyEnabled() {
        return proxyEnabled;
    }

    protected String getProxyUser() {
        return proxyUser;
    }

    protected String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * Maps every exception to RESULT_FAIL; subclasses may override this to tell failures apart.
     */
    protected HttpResult handleException(Throwable t) {
        return HttpResult.RESULT_FAIL;
    }
}

/*
 * Asynchronous request that is started with a Result callback and can be cancelled.
 */
package com.galsario.remote;

public interface CancelableRequest<T> {
    void start(ResultCallback<T> callback);
    void cancel();

    interface ResultCallback<T> {
        void onResult(Result<T> result);
    }
}

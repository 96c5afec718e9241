/*
 * Wraps a FulongTask so callers can cancel it and receive an ApiResult once it finishes. subscribe
 * registers a task callback, and dispatch drops every update that is not finished. dispatch then
 * routes the status to deliverSuccess or deliverError. These build the result from the task's
 * data, or from its error info and code.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.task.FulongTask;

public interface TaskHandle<T> {
    interface Listener<T> {
        void onResult(ApiResult<T> result);
    }

    void subscribe(Listener<T> listener);

    void cancel();

    FulongTask task();

    class TaskHandleImpl<T> implements TaskHandle<T> {

        /**
         * Instance-level alternative to TaskHandleImpl.of that produces the same kind of wrapper.
         */
        public static class Factory<T> {
            public TaskHandleImpl<T> create(@NonNull final FulongTask task) {
                return new TaskHandleImpl(task);
            }
        }

        final private FulongTask task;

        public static TaskHandleImpl of(@NonNull final FulongTask task) {
            return new TaskHandleImpl(task);
        }

        private TaskHandleImpl(@NonNull final FulongTask task) {
            this.task = task;
        }

        private void dispatch(final Listener listener, FulongTask task, int status, boolean finished) {
            if (!finished) return;

            // status 2 marks a successful finish
            if (2 == status) {
                deliverSuccess(task, listener);
            } else {
                deliverError(task, listener);
            }
        }

        @Override
        public void subscribe(final Listener<T> listener) {
            // Each call adds a new task callback, so subscribing twice delivers every finished
            // result twice.
            task.addCallback((task, status, finished) -> dispatch(listener, task, status, finished));
        }

        @Override
        public void cancel() {
            task.cancel();
        }

        protected void deliverError(@NonNull FulongTask task, @Nullable Listener<T> listener) {
            if (listener != null) {
                listener.onResult(ApiResult.errorWithCause(task.getErrorInfo(),
                        task.getCode()));
            }
        }

        @SuppressWarnings("unchecked")
        protected void deliverSuccess(@NonNull FulongTask task, @Nullable Listener<T> listener) {
            if (listener != null) {
                // Casts the task's result data to T without a check. A value of the wrong type
                // therefore fails only where the listener uses it.
                listener.onResult(ApiResult.success((T) task.getResult().getData()));
            }
        }

        @Override
        public FulongTask task() {
            return task;
        }
    }
}

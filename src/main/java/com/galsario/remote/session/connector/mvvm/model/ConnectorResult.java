package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.NonNull;

/**
 * One step of a connect as the UI sees it: RUNNING (started or resumed), SUSPENDING (paused,
 * waiting for the user, e.g. a password), ERROR (failed with data.errorCode), CANCELLED (stopped)
 * or SUCCESS (the session is ready, data.sessionId is its id).
 */
public class ConnectorResult<T> {
    public enum Status {
        ERROR,
        CANCELLED,
        RUNNING,
        SUSPENDING,
        SUCCESS
    }

    @NonNull
    public final Status status;
    public final T data;

    private ConnectorResult(@NonNull Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> ConnectorResult<T> finished(T data) {
        return new ConnectorResult<>(Status.SUCCESS, data);
    }

    public static <T> ConnectorResult<T> paused(T data) {
        return new ConnectorResult<>(Status.SUSPENDING, data);
    }

    public static <T> ConnectorResult<T> error(T data) {
        return new ConnectorResult<>(Status.ERROR, data);
    }

    public static <T> ConnectorResult<T> stopped(T data) {
        return new ConnectorResult<>(Status.CANCELLED, data);
    }

    public static <T> ConnectorResult<T> started(T data) {
        return new ConnectorResult<>(Status.RUNNING, data);
    }

    @Override
    public String toString() {
        return "ConnectorResult{" + status + ", " + data + "}";
    }
}

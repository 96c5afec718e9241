/*
 * Immutable result wrapper pairing a status with optional data and an optional message, created
 * only through its static factories. error and successWithMessage are the only factories that set
 * a message, and init carries neither data nor message.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {

    @NonNull
    public final ResourceStatus status;

    @Nullable
    public final T data;

    @Nullable
    public final String message;

    private Resource(@NonNull ResourceStatus status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> cancel(@Nullable T data) {
        return new Resource<>(ResourceStatus.CANCEL, data, null);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(ResourceStatus.ERROR, data, msg);
    }

    public static <T> Resource<T> init() {
        return new Resource<T>(ResourceStatus.INIT, null, null);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<T>(ResourceStatus.LOADING, data, null);

    }

    public static <T> Resource<T> success(T data) {
        return new Resource<T>(ResourceStatus.SUCCESS, data, null);
    }

    /**
     * Shares the SUCCESS status with success, so isSuccess is true for both and only the message
     * differs.
     */
    public static <T> Resource<T> successWithMessage(String msg, @NonNull T data) {
        return new Resource<T>(ResourceStatus.SUCCESS, data, msg);
    }

    /**
     * Only ERROR and SUCCESS have tests; INIT, LOADING and CANCEL must be checked through the
     * status field directly.
     */
    public boolean isError() {
        return ResourceStatus.ERROR == status;
    }

    public boolean isSuccess() {
        return ResourceStatus.SUCCESS == status;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }

    public enum ResourceStatus {INIT, SUCCESS, ERROR, CANCEL, LOADING}
}

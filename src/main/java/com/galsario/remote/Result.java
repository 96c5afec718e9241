/*
 * Generic outcome wrapper that pairs a SUCCESS or ERROR status with an integer code, optional data
 * and an optional mutable ErrorDetail. Unlike ApiResult, a success may still carry error detail
 * through successWithDetail. Callers should therefore check status rather than testing whether
 * error is null.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.cert.X509Certificate;
import java.util.List;

public class Result<T> {

    public enum Status
    {
        SUCCESS,
        ERROR
    }

    /**
     * Plain holder with public mutable fields, where errorCode and errorType stay 0 unless someone
     * sets them.
     */
    public static class ErrorDetail {
        public int errorCode;
        @Nullable
        public String message;
        @Nullable
        public List<String> details;
        @Nullable
        public X509Certificate[] certificates;
        public int errorType;
    }

    @NonNull
    public final Status status;

    public final int code;

    @Nullable
    public final T data;

    @Nullable
    public final ErrorDetail error;

    private Result(@NonNull Status status, int code, @Nullable T data, @Nullable ErrorDetail error) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.error = error;
    }

    public static Result errorWithCode(int code,
                                       @Nullable ErrorDetail error) {

        return new Result(Status.ERROR, code, null, error);
    }

    public static Result errorWithDetail(@Nullable ErrorDetail error) {
        // No code is supplied to this factory, so code is 0 for these results.
        return new Result(Status.ERROR, 0, null, error);
    }

    public static <T> Result<T> success(int code, @NonNull T data) {
        return new Result(Status.SUCCESS, code, data, null);
    }

    public static <T> Result<T> successWithDetail(int code,
                                                  @NonNull T data,
                                                  @Nullable ErrorDetail error) {
        return new Result(Status.SUCCESS, code, data, error);
    }
}

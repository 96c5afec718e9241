/*
 * Carries the outcome of a remote call as either a SUCCESS holding data or an ERROR holding a code
 * plus an optional cause or certificate chain. Instances are built only through the three static
 * factories. Each factory fills the fields that fit its outcome and leaves the rest null.
 * TaskHandle turns finished tasks into these results.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.task.ErrorInfo;

import java.security.cert.X509Certificate;

public class ApiResult<T> {

    public enum Status {
        SUCCESS,
        ERROR
    }

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final ErrorInfo error;

    /**
     * Set on every ERROR result, since both error factories take an int code, and null on every
     * SUCCESS result.
     */
    @Nullable
    public final Integer errorCode;

    @Nullable
    public final X509Certificate[] certificates;

    private ApiResult(@NonNull Status status, @Nullable T data, @Nullable ErrorInfo error, @Nullable Integer errorCode,
                      @Nullable X509Certificate[] certificates) {
        this.status = status;
        this.data = data;
        this.error = error;
        this.errorCode = errorCode;
        this.certificates = certificates;
    }

    public static ApiResult errorWithCertificates(int errorCode,
                                                  @Nullable X509Certificate[] certificates) {
        // For this error the cause is null, so callers must read errorCode and the certificate
        // chain.
        return new ApiResult(Status.ERROR, null, null, errorCode, certificates);
    }

    public static ApiResult errorWithCause(@Nullable ErrorInfo error, int errorCode) {
        return new ApiResult(Status.ERROR, null, error, errorCode, null);
    }

    public static <T> ApiResult<T> success(@NonNull T data) {
        return new ApiResult(Status.SUCCESS, data, null, null, null);
    }

}

package com.galsario.remote.service.policy;

/**
 * The outcome of a policy refresh: whether it worked, the policy (or other data), the message and
 * the task's result code.
 */
public class PolicyResult<T> {
    public final boolean success;
    public final String message;
    public final T data;
    public final int code;

    private PolicyResult(boolean success, String message, T data, int code) {
        this.success = success;
        this.message = message;
        this.data = data;
        this.code = code;
    }

    public static <T> PolicyResult<T> success(String message, T data, int code) {
        return new PolicyResult<>(true, message, data, code);
    }

    public static <T> PolicyResult<T> failure(String message, T data, int code) {
        return new PolicyResult<>(false, message, data, code);
    }

    public static <T> PolicyResult<T> ofPolicy(T policy) {
        return new PolicyResult<>(true, null, policy, 2);
    }
}

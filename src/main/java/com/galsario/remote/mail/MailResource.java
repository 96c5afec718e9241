package com.galsario.remote.mail;

/**
 * The state of preparing an e-mail, with its data once ready (the attachment's path).
 */
public class MailResource<T> {
    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    public final Status status;
    public final T data;

    private MailResource(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> MailResource<T> loading(T data) {
        return new MailResource<>(Status.LOADING, data);
    }

    public static <T> MailResource<T> success(T data) {
        return new MailResource<>(Status.SUCCESS, data);
    }

    public static <T> MailResource<T> error(T data) {
        return new MailResource<>(Status.ERROR, data);
    }
}

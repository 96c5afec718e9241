/*
 * Tags a possibly null value with one of six states, so one listener method can carry both a
 * pending placeholder and a final result. Instances are made only through the static factories and
 * never change.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import androidx.annotation.Nullable;

/**
 * A value with the state of the work that makes it.
 */
public class Resource<T> {
    /**
     * FileModel sends PENDING with null data while a folder list loads, and SUCCESS with the list
     * or the finished transfer.
     */
    public enum Status {
        PENDING,
        RUNNING,
        PAUSED,
        SUCCESS,
        CANCEL,
        ERROR
    }

    public final Status status;
    @Nullable
    public final T data;

    private Resource(Status status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> pending(@Nullable T data) {
        return new Resource<>(Status.PENDING, data);
    }

    public static <T> Resource<T> running(@Nullable T data) {
        return new Resource<>(Status.RUNNING, data);
    }

    public static <T> Resource<T> paused(@Nullable T data) {
        return new Resource<>(Status.PAUSED, data);
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data);
    }

    public static <T> Resource<T> cancel(@Nullable T data) {
        return new Resource<>(Status.CANCEL, data);
    }

    public static <T> Resource<T> error(@Nullable T data) {
        return new Resource<>(Status.ERROR, data);
    }
}

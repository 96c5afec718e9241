package com.galsario.remote.video.recorder.mvvm;

/**
 * One step of a recording run with its data: RUNNING once started, then ERROR or FINISHED.
 */
public class RecorderResult<T> {
    public enum Status {
        RUNNING,
        ERROR,
        FINISHED
    }

    public final Status status;
    public final T data;

    private RecorderResult(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> RecorderResult<T> started(T data) {
        return new RecorderResult<>(Status.RUNNING, data);
    }

    public static <T> RecorderResult<T> error(T data) {
        return new RecorderResult<>(Status.ERROR, data);
    }

    public static <T> RecorderResult<T> finished(T data) {
        return new RecorderResult<>(Status.FINISHED, data);
    }
}

package com.galsario.remote.fulong;

import java.util.Observable;

/**
 * Tells observers how the app's cloud calls end: the code of the last status or error and its
 * message. Observers read them back with getCode and getMessage.
 */
public class FulongNotifier extends Observable {
    private static final FulongNotifier INSTANCE = new FulongNotifier();

    private int code;
    private String message;
    private int taskId;

    private FulongNotifier() {
    }

    public static FulongNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Errors a caller may pass on as an answer rather than a failure: the cloud knows no such
     * resource (HTTP 404 family, codes 404xx).
     */
    public static boolean isAllowed(int result, int errorCode) {
        return errorCode / 100 == 404;
    }

    public synchronized int getCode() {
        return code;
    }

    public synchronized String getMessage() {
        return message;
    }

    public synchronized void setErrorMessage(String message) {
        this.message = message;
    }

    public synchronized void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void notifyStatus(int status) {
        synchronized (this) {
            code = status;
        }
        setChanged();
        notifyObservers(status);
    }

    public synchronized void reset() {
        code = 0;
        message = null;
        taskId = 0;
    }
}

/*
 * upload() switches the state to UPLOADING under the instance lock, notifies observers on the
 * caller's thread and starts a thread running send(). send() zips the folder into memory, posts it
 * through LogUploadApi and stores a log id or an error code. It then sets STOPPED and notifies
 * observers on that upload thread. A stopped instance can be uploaded again, which clears the
 * previous result.
 */
package com.galsario.remote.utils.log;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.LogUploadApi;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.response.FulongResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One upload of the app's log folder to the cloud. upload() sends the folder as a zip archive on
 * its own thread; observers hear each status change, and STOPPED ends the upload: isSucceeded
 * with getLogId, or getErrorCode (the cloud's code, else the connection's result code).
 */
public class LogFileInfo extends Observable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Log");
    /**
     * The log folder could not be read.
     */
    private static final int ERROR_READ_LOGS = -1;

    public enum Status {
        IDLE,
        UPLOADING,
        STOPPED
    }

    private final File folder;
    private final FulongAccount account;
    private final LogUploadApi.UploadReason reason;
    private final boolean autoUpload;

    /**
     * These are volatile because the upload thread writes them while other threads read them
     * through the getters.
     */
    private volatile Status status = Status.IDLE;
    private volatile String logId;
    private volatile Integer errorCode;

    private LogFileInfo(Builder builder) {
        folder = builder.folder;
        account = builder.account;
        reason = builder.reason;
        autoUpload = builder.autoUpload;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * logId is set only on a fully successful answer, so a stopped upload with an errorCode
     * reports false.
     */
    public boolean isSucceeded() {
        return status == Status.STOPPED && logId != null;
    }

    public String getLogId() {
        return logId;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Starts the upload; a call while one runs is ignored.
     */
    public void upload() {
        // The check and the switch to UPLOADING share one lock, so two racing calls start only one
        // thread.
        synchronized (this) {
            if (status == Status.UPLOADING) {
                return;
            }
            // A reused instance drops the previous result before observers hear UPLOADING.
            logId = null;
            errorCode = null;
            status = Status.UPLOADING;
        }
        changed();
        new Thread(this::send, "LogUpload").start();
    }

    private void send() {
        try {
            // The whole archive is built in memory before anything is sent.
            ByteArrayOutputStream archive = new ByteArrayOutputStream();
            LogArchive.write(folder, archive);
            FulongResponse answer = new FulongExecutor().execute(
                    new LogUploadApi(account, reason, autoUpload, "logs.zip", archive.toByteArray()));
            // A transport failure is recorded first, as the connection's result code. Only a
            // delivered answer is checked for the cloud's code and a body.
            if (answer.getResultCode() != FulongExecutor.ResultCode.HTTP_RESULT_SUCC) {
                errorCode = answer.getResultCode();
            } else if (answer.getCode() != FulongResponse.CODE_SUCCESS || answer.getBody() == null) {
                errorCode = answer.getCode();
            } else {
                logId = ((LogUploadApi.LogIdJson) answer.getBody()).getLogId();
            }
        } catch (IOException e) {
            LOG.error("reading the logs failed:\n", e);
            errorCode = ERROR_READ_LOGS;
        }
        LOG.trace("log id:{}, error:{}", logId, errorCode);
        // STOPPED is written after logId or errorCode, so an observer that sees STOPPED reads the
        // final result.
        status = Status.STOPPED;
        changed();
    }

    private void changed() {
        // Observable notifies only when the changed flag is set, and notifyObservers clears it
        // again.
        setChanged();
        notifyObservers(status);
    }

    public static class Builder {
        private File folder;
        private FulongAccount account;
        private LogUploadApi.UploadReason reason;
        private boolean autoUpload;

        public Builder folder(File folder) {
            this.folder = folder;
            return this;
        }

        public Builder account(FulongAccount account) {
            this.account = account;
            return this;
        }

        public Builder reason(LogUploadApi.UploadReason reason) {
            this.reason = reason;
            return this;
        }

        /**
         * Sent with the upload as its "auto" flag.
         */
        public Builder autoUpload(boolean autoUpload) {
            this.autoUpload = autoUpload;
            return this;
        }

        public LogFileInfo build() {
            return new LogFileInfo(this);
        }
    }
}

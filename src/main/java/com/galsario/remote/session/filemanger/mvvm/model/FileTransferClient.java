/*
 * Lets a caller create downloads and uploads, each named by the returned file id, then start,
 * pause or cancel them by that id. All reports about them arrive at the single callback last set.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

/**
 * Transfers of a session's files, with their progress reported to one callback.
 */
public interface FileTransferClient {
    interface TransferCallback {
        /** 0/1 pending, 2 running, 3 paused. */
        void onStatusChanged(String fileId, int status);

        void onCompleted(String fileId);

        void onProgress(String fileId, long total, long progress, long speed);

        /** 1 = cancelled. */
        void onError(String fileId, int error);
    }

    void setCallback(TransferCallback callback);

    /**
     * The returned id is the key that the start, pause and cancel calls and every callback report
     * use.
     */
    String createDownload(String remotePath, long size, long modifiedTime, String localPath, String name);

    String createUpload(String localPath, String remotePath, String name);

    void startDownload(String fileId, String localPath);

    void startUpload(String fileId, String localPath);

    void pause(String fileId);

    void cancel(String fileId);
}

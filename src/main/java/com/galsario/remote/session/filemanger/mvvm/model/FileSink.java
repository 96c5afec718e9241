/*
 * Forwards transfer commands to the session's file client and receives the client's reports as its
 * sink. When there is no client, each command is skipped with a log line, and the create methods
 * return null. Folder lists go straight to the FileModel; status, progress and error reports go
 * only to the current callback, which may be null or replaced at any time. Completions go to both,
 * callback first, then the model, which reports and forgets the uploads it started.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import androidx.annotation.Nullable;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.session.filemanger.fileutils.FileEntry;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The transfers of a session's file client, and the receiver of what the client reports: folder
 * lists go to the browser model, transfer progress to the transfer callback.
 */
public class FileSink implements FileTransferClient, FileClient.Sink {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private final FileModel model;
    @Nullable
    private final FileClient.Api client;
    private final String serverId;
    /**
     * Volatile, and read once into a local in each report, so a change by setCallback between the
     * null check and the call cannot lead to a null dereference.
     */
    private volatile TransferCallback callback;

    public FileSink(FileModel model, @Nullable FileClient.Api client, String serverId, @Nullable String os,
                    @Nullable TransferCallback callback) {
        this.model = model;
        this.client = client;
        this.serverId = serverId;
        this.callback = callback;
    }

    @Override
    public void setCallback(TransferCallback callback) {
        this.callback = callback;
    }

    private boolean hasClient() {
        if (client == null) {
            logger.warn("server:{} has no file client", serverId);
            return false;
        }
        return true;
    }

    @Override
    public String createDownload(String remotePath, long size, long modifiedTime, String localPath, String name) {
        // Gives null instead of a file id when there is no client, so callers must handle a null
        // id.
        return hasClient() ? client.createDownload(remotePath, size, modifiedTime, localPath, name) : null;
    }

    @Override
    public String createUpload(String localPath, String remotePath, String name) {
        return hasClient() ? client.createUpload(localPath, remotePath, name) : null;
    }

    @Override
    public void startDownload(String fileId, String localPath) {
        if (hasClient()) {
            client.startDownload(fileId, localPath);
        }
    }

    @Override
    public void startUpload(String fileId, String localPath) {
        if (hasClient()) {
            client.startUpload(fileId, localPath);
        }
    }

    @Override
    public void pause(String fileId) {
        if (hasClient()) {
            client.pause(fileId);
        }
    }

    @Override
    public void cancel(String fileId) {
        if (hasClient()) {
            client.cancel(fileId);
        }
    }

    @Override
    public void onFileList(String path, List<FileEntry> entries) {
        // Passed through unfiltered; the model drops lists for folders other than its current one.
        model.onFileList(path, entries);
    }

    @Override
    public void onStatusChanged(String fileId, int status) {
        TransferCallback c = callback;
        if (c != null) {
            c.onStatusChanged(fileId, status);
        }
    }

    @Override
    public void onCompleted(String fileId) {
        TransferCallback c = callback;
        if (c != null) {
            c.onCompleted(fileId);
        }
        // Runs even with no callback set, so uploads the browser started are still reported and
        // removed from the model's map.
        model.onTransferCompleted(fileId);
    }

    @Override
    public void onProgress(String fileId, long total, long done, long speed) {
        TransferCallback c = callback;
        if (c != null) {
            c.onProgress(fileId, total, done, speed);
        }
    }

    @Override
    public void onError(String fileId, int error) {
        TransferCallback c = callback;
        if (c != null) {
            c.onError(fileId, error);
        }
    }
}

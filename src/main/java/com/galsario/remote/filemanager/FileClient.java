package com.galsario.remote.filemanager;

import com.galsario.remote.session.filemanger.fileutils.FileEntry;

import java.util.List;

/**
 * The remote computer's files, as the native core offers them for a session (handed over with
 * onFileClient).
 */
public interface FileClient {

    /** Calls on the remote files. Transfers are made first (giving a file id), then started. */
    interface Api {
        String createDownload(String remotePath, long size, long modifiedTime, String localPath, String name);

        String createUpload(String localPath, String remotePath, String name);

        void startDownload(String fileId, String localPath);

        void startUpload(String fileId, String localPath);

        void pause(String fileId);

        void cancel(String fileId);

        /** Asks for the entries of a remote folder; they come back with Sink.onFileList. */
        void list(String path);

        void delete(String path);

        void createFolder(String path);
    }

    /** What the core reports back. Status: 0/1 pending, 2 running, 3 paused; error 1 = cancelled. */
    interface Sink {
        void onFileList(String path, List<FileEntry> entries);

        void onStatusChanged(String fileId, int status);

        void onCompleted(String fileId);

        void onProgress(String fileId, long total, long done, long speed);

        void onError(String fileId, int error);
    }

    interface Client extends Api {
        void setSink(Sink sink);
    }
}

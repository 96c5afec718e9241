package com.galsario.remote.session.filemanger.mvvm.model;

import androidx.annotation.Nullable;

import com.galsario.remote.session.filemanger.fileutils.FileEntry;

import java.util.List;

/**
 * The remote file browser: the current folder's list, changes to the remote files and uploads.
 */
public interface FileTransferRepository {
    interface BrowserListener {
        void onCurrentChanged(String dir, String file);

        void onPendingDelete(String file);

        void onMessage(String text);

        void onFileList(Resource<FileList> fileResource);
    }

    interface TransferListener {
        void onTransferState(Resource<TransferState> state);

        void onTransferCompleted(Resource<TransferState> state);
    }

    void setBrowserListener(BrowserListener listener);

    void setTransferListener(TransferListener listener);

    void enterFolder(@Nullable String path);

    void openFile(@Nullable String path);

    void deleteFile(FileEntry file);

    void deleteFiles(String[] files);

    void createFolder(FileEntry folder, String name);

    /** Uploads local files into the current remote folder. */
    void addFiles(List<FileEntry> files);
}

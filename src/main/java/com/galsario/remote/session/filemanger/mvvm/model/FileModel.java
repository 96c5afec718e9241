/*
 * Turns browser actions into file client calls and the client's reports into listener callbacks.
 * Actions that change the remote folder send their calls and then list the current folder again,
 * first giving the browser listener an empty pending result; the real list arrives later through
 * onFileList, which FileSink calls. Uploads started by addFiles are kept by file id until
 * onTransferCompleted removes and reports them. Each listener field is read once into a local
 * before it is checked and used.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.session.filemanger.fileutils.FileEntry;
import com.galsario.remote.session.filemanger.fileutils.FileTask;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The remote file browser of a session over its file client. A folder's entries come back
 * through FileSink.onFileList; changes (delete, new folder) list the current folder again. Paths
 * are joined with the remote system's separator ('\' for Windows).
 */
public class FileModel implements FileTransferRepository {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    @Nullable
    private final FileClient.Api client;
    private final String serverId;
    private final String separator;
    /**
     * Uploads started by addFiles, keyed by the client's file id; entries are added by addFiles
     * and removed by onTransferCompleted, so a concurrent map is used.
     */
    private final Map<String, FileTask> uploads = new ConcurrentHashMap<>();
    /**
     * The folder that is listed and that incoming lists are compared against; empty when no start
     * path was given.
     */
    private volatile String current;
    private BrowserListener browserListener;
    private TransferListener transferListener;

    public FileModel(@Nullable FileClient.Api client, String serverId, @Nullable String os, @Nullable String startPath) {
        this.client = client;
        this.serverId = serverId;
        // Any OS string containing "win" in any case, e.g. "Windows", picks a backslash; null or
        // any other string picks '/'.
        this.separator = os != null && os.toLowerCase(Locale.US).contains("win") ? "\\" : "/";
        this.current = startPath != null ? startPath : "";
    }

    @Override
    public void setBrowserListener(BrowserListener listener) {
        browserListener = listener;
    }

    @Override
    public void setTransferListener(TransferListener listener) {
        transferListener = listener;
    }

    @NonNull
    private String join(String folder, String name) {
        // An empty folder or one already ending in the separator gets no extra one: with '/',
        // join("/home/", "a") and join("/home", "a") both give "/home/a", and join("", "a") gives
        // "a".
        if (folder.isEmpty() || folder.endsWith(separator)) {
            return folder + name;
        }
        return folder + separator + name;
    }

    private boolean hasClient() {
        // Every client-dependent action checks this first; with no client, the browser listener
        // gets a message and the action does nothing.
        if (client == null) {
            logger.warn("server:{} has no file client", serverId);
            BrowserListener l = browserListener;
            if (l != null) {
                l.onMessage("no file client");
            }
            return false;
        }
        return true;
    }

    private void listCurrent() {
        BrowserListener l = browserListener;
        if (l != null) {
            // Pending with null data tells the browser a fresh list is coming; the success result
            // arrives through onFileList.
            l.onFileList(Resource.pending(null));
        }
        // Callers must have checked hasClient first, since client is not null-checked here.
        client.list(current);
    }

    @Override
    public void enterFolder(@Nullable String path) {
        // Current is set before listing, so the reply's path matches in onFileList.
        current = path != null ? path : "";
        BrowserListener l = browserListener;
        if (l != null) {
            l.onCurrentChanged(current, null);
        }
        if (hasClient()) {
            listCurrent();
        }
    }

    /** Selects a file of the current folder. */
    @Override
    public void openFile(@Nullable String path) {
        BrowserListener l = browserListener;
        if (l != null) {
            l.onCurrentChanged(current, path);
        }
    }

    @Override
    public void deleteFile(FileEntry file) {
        deleteFiles(new String[]{file.path});
    }

    @Override
    public void deleteFiles(String[] files) {
        if (!hasClient()) {
            return;
        }
        // Each path is marked pending and its delete sent before the next one; the folder is
        // listed once after all of them, even for an empty array.
        for (String path : files) {
            BrowserListener l = browserListener;
            if (l != null) {
                l.onPendingDelete(path);
            }
            client.delete(path);
        }
        listCurrent();
    }

    @Override
    public void createFolder(FileEntry folder, String name) {
        if (hasClient()) {
            client.createFolder(join(folder.path, name));
            listCurrent();
        }
    }

    @Override
    public void addFiles(List<FileEntry> files) {
        if (!hasClient()) {
            return;
        }
        for (FileEntry local : files) {
            // The remote name is the local file's name inside the folder current at this call.
            String remotePath = join(current, local.getName());
            String fileId = client.createUpload(local.path, remotePath, local.getName());
            // The remote peer copies the local size and modified time; type 1 makes it an upload,
            // so its total size is the local entry's size.
            FileTask task = new FileTask(fileId, local, new FileEntry(remotePath, local.size, local.modifiedTime), 1);
            // Registered before the upload starts, so a completion reported right away still finds
            // the task.
            uploads.put(fileId, task);
            client.startUpload(fileId, local.path);
            TransferListener l = transferListener;
            if (l != null) {
                l.onTransferState(Resource.pending(new TransferState(task)));
            }
        }
    }

    /** From the sink: a folder's entries. Lists of other than the current folder are dropped. */
    void onFileList(String path, List<FileEntry> entries) {
        BrowserListener l = browserListener;
        // A list for a folder the user has since left is dropped, so a slow reply cannot replace
        // the newer folder's list.
        if (l != null && path.equals(current)) {
            l.onFileList(Resource.success(new FileList(path, entries)));
        }
    }

    /** From the sink: a transfer finished; uploads this browser started are reported. */
    void onTransferCompleted(String fileId) {
        // Removing means a second completion for the same id reports nothing, and ids this model
        // did not start are ignored; the folder is listed again only when a transfer listener is
        // set.
        FileTask task = uploads.remove(fileId);
        TransferListener l = transferListener;
        if (task != null && l != null) {
            l.onTransferCompleted(Resource.success(new TransferState(task)));
            listCurrent();
        }
    }
}

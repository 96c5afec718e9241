package com.galsario.remote.session.filemanger.fileutils;

import androidx.annotation.NonNull;

/**
 * A file on either side: its full path, size in bytes and modification time (ms).
 */
public class FileEntry {
    @NonNull
    public final String path;
    public final long size;
    public final long modifiedTime;

    public FileEntry(@NonNull String path, long size, long modifiedTime) {
        this.path = path;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }

    /** The last part of the path, after a '/' or '\'. */
    @NonNull
    public String getName() {
        int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(cut + 1);
    }
}

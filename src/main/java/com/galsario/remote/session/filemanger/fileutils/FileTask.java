/*
 * Holds one transfer's fixed ends and direction plus its mutable status, progress, error code and
 * end time. The with* methods leave the receiver untouched, so older references keep their old
 * values, while setEndTime changes the receiver in place.
 */
package com.galsario.remote.session.filemanger.fileutils;

/**
 * One transfer: type 0 download (remote to local), 1 upload (local to remote). entry is the local
 * file and peer the remote one. The with* methods give a changed copy.
 */
public class FileTask {
    public final String fileId;
    public final FileEntry entry;
    public final FileEntry peer;
    public final int type;
    private int status;
    private long transferred;
    private int error;
    private long endTime;

    public FileTask(String fileId, FileEntry entry, FileEntry peer, int type) {
        this.fileId = fileId;
        this.entry = entry;
        this.peer = peer;
        this.type = type;
    }

    /**
     * Carries all four mutable fields over, so each with* result differs from the receiver only in
     * the one field it sets.
     */
    private FileTask copy() {
        FileTask task = new FileTask(fileId, entry, peer, type);
        task.status = status;
        task.transferred = transferred;
        task.error = error;
        task.endTime = endTime;
        return task;
    }

    public FileTask withStatus(int status) {
        FileTask task = copy();
        task.status = status;
        return task;
    }

    public FileTask withProgress(long transferred) {
        FileTask task = copy();
        task.transferred = transferred;
        return task;
    }

    public FileTask withError(int error) {
        FileTask task = copy();
        task.error = error;
        return task;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public FileEntry getSource() {
        // Any type other than 0 is treated like an upload here: for type 1 the source is the local
        // entry, for type 0 the remote peer.
        return type == 0 ? peer : entry;
    }

    public FileEntry getTarget() {
        return type == 0 ? entry : peer;
    }

    public long getTotalSize() {
        // The size comes from whichever end is the source, e.g. a download of a 2048-byte remote
        // file reports 2048 from the peer, whatever the local entry says.
        return getSource().size;
    }

    public long getTransferredSize() {
        return transferred;
    }
}

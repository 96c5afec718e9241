package com.galsario.remote.session.tracking;

import androidx.annotation.NonNull;

import com.galsario.remote.tracking.CopyPasteEntry;

/**
 * Counts a session's clipboard copies (local to remote and back, with the formats used) and the
 * clipboard errors, for the copy-paste report.
 */
public class TrackingHelper {
    private int localCopies;
    private int remoteCopies;
    private int localTypes;
    private int remoteTypes;
    private int errors;

    public synchronized void addLocalCopy(int types) {
        localCopies++;
        localTypes |= types;
    }

    public synchronized void addRemoteCopy(int types) {
        remoteCopies++;
        remoteTypes |= types;
    }

    public synchronized void addError() {
        errors++;
    }

    public synchronized boolean hasCopyPaste() {
        return localCopies > 0 || remoteCopies > 0 || errors > 0;
    }

    @NonNull
    public synchronized CopyPasteEntry fill(@NonNull CopyPasteEntry entry) {
        return entry.setLocalCount(localCopies)
                .setLocalTypes(localTypes)
                .setRemoteCount(remoteCopies)
                .setRemoteTypes(remoteTypes)
                .setErrorCount(errors);
    }
}

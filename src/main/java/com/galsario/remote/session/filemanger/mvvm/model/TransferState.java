package com.galsario.remote.session.filemanger.mvvm.model;

import com.galsario.remote.session.filemanger.fileutils.FileTask;

/**
 * A transfer the file browser started.
 */
public class TransferState {
    public final FileTask task;

    public TransferState(FileTask task) {
        this.task = task;
    }
}

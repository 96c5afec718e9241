package com.galsario.remote.utils.log;

/**
 * Takes note of a finished log upload for the account it was made for.
 */
public interface LogRecorder {
    void record(String account, LogFileInfo logFile);
}

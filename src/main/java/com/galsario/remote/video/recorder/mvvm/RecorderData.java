/*
 * Immutable report of a recording run, built only through three factories: started has no files
 * and error code 0, finished keeps the files with code 0, and error keeps both the files and the
 * code.
 */
package com.galsario.remote.video.recorder.mvvm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a recording run reports: the files it saved so far, its error code (Recorder.ERROR_*) and
 * when it started.
 */
public class RecorderData {
    public final List<String> files;
    public final int errorCode;
    public final long startTime;

    private RecorderData(List<String> files, int errorCode, long startTime) {
        // The list is copied into an unmodifiable one, so later changes to the caller's list do
        // not show here; a null list throws NullPointerException.
        this.files = Collections.unmodifiableList(new ArrayList<>(files));
        this.errorCode = errorCode;
        this.startTime = startTime;
    }

    public static RecorderData started(long startTime) {
        return new RecorderData(Collections.emptyList(), 0, startTime);
    }

    public static RecorderData error(List<String> files, int errorCode, long startTime) {
        return new RecorderData(files, errorCode, startTime);
    }

    public static RecorderData finished(List<String> files, long startTime) {
        return new RecorderData(files, 0, startTime);
    }
}
